package com.prilano.marketing.signal;

/**
 * A simple, generic message class that is meant to be sent over {@link Signal}s.
 * 
 * Carries a payload of type T together with its sender.
 * 
 * @param <T> class of the data payload.
 */
public class SignalMessage<T> {

    private T _data;
    private Object _sender;

    /**
     * Both the data and the sender are stored as given, and either may be null.
     */
    public SignalMessage(T data, Object sender) {
        _data = data;
        _sender = sender;
    }

    public T getData() {
        return _data;
    }

    public Object getSender() {
        return _sender;
    }
}
