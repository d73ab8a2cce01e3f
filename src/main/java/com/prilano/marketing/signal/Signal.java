package com.prilano.marketing.signal;

/**
 * A generic Signal provider interface.
 * <p>
 * Facilitates strongly-typed event/message publishing to registered handlers
 * (a flavour of the observer pattern).
 *
 * @param <T> class of the data payload.
 */
public interface Signal<T> {
	
    /**
     * Handler callback for the (event) message dispatched through {@link Signal}.
     * 
     * @param <T> class of the data payload.
     */
    public interface Handler<T> {
    	
        /**
         * Called once for each dispatched message, with the payload exactly as it was dispatched.
         */
        void onDispatch(final T data);
    }

    /**
     * Adds a message handler to the listener collection.
     * 
     * @param handler the client code handler to add.
     */
	void add(Handler<T> handler);

    /**
     * Adds a message handler that is removed from the listener collection
     * after it has received the next dispatched message.
     * 
     * @param handler the client code handler to add.
     */
	void addOnce(Handler<T> handler);
	
	/**
     * Removes an existing {@link Handler} from the listeners.
     * 
     * @param handler the signal callback to remove.
     */
	void remove(Handler<T> handler);

	/**
     * Removes all message handlers from the Signal.
     */
	void removeAll();
}
