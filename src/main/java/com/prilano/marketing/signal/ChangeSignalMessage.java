package com.prilano.marketing.signal;

/**
 * A simple data object representing a generic, replacement-semantics-message sent over {@link Signal}-s.
 * 
 * It extends the {@link SignalMessage}.
 * 
 * @param <T> the generic type parameter class of the data payload.
 */
public class ChangeSignalMessage<T> extends SignalMessage<T> {

    private T _oldValue;

    /**
     * The new value is passed up as the message data, so a handler that only reads getData() sees
     * the new value.
     */
    public ChangeSignalMessage(T oldValue, T newValue, Object sender) {
        super(newValue, sender);

        _oldValue = oldValue;
    }

    public T getNewValue() {
        return getData();
    }

    public T getOldValue() {
        return _oldValue;
    }
}
