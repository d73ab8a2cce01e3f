package com.prilano.marketing.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates {@link Signal} instances.
 */
@Singleton
public class SignalFactory {

    /**
     * Handlers are held only weakly. A handler with no other strong reference can be collected and
     * then silently stops receiving messages.
     */
    public static class SignalImpl<T> implements Signal<T> {

        // weak refs to handler impls used as keys; value tells whether the handler is 'once'
        private WeakHashMap<Handler<T>,Boolean> _listeners;

        private SignalImpl() {
            this._listeners = new WeakHashMap<Handler<T>, Boolean>();
        }
        
        @Override
        public void add(Handler<T> handler) {
            synchronized(this){
                // Map keys are unique, so adding the same handler again only replaces its
                // once-flag.
                _listeners.put(handler, false);
            }
        }

        @Override
        public void addOnce(Handler<T> handler) {
            synchronized(this){
                _listeners.put(handler, true);
            }
        }
        
        @Override
        public void remove(Handler<T> handler) {
            synchronized(this){
            _listeners.remove(handler);
            }
        }

        @Override
        public void removeAll() {
            synchronized(this){
                _listeners.clear();
            }
        }
   
        /**
         * The public dispatch method for the signalling primitive.
         * 
         * @param data typed message payload.
         */
         public void dispatch (T data) {
             
            // The handlers are copied under the lock and called after it is released. A handler
            // removed during a dispatch still gets that message, and the call order follows the
            // map's order, which is not defined.
            List<Handler<T>> safeListenersList = new ArrayList<Handler<T>>();            
            
            //NOTE: handlers are called outside the lock, so they may add or remove handlers.
            synchronized(this){     //gather all listener handlers and dispose of 'once'-s
 
                 for(Iterator<Map.Entry<Handler<T>, Boolean>> it = _listeners.entrySet().iterator(); it.hasNext();) {
                     Map.Entry<Handler<T>, Boolean> handlerEntry = it.next();
                     safeListenersList.add(handlerEntry.getKey());  
                     // Removing through the iterator is the only way to delete during iteration
                     // without a ConcurrentModificationException.
                     if(handlerEntry.getValue()) it.remove();	//cannot do: _listeners.remove(handlerEntry); 
                 }
            } 
                                          
            for(Handler<T> handler : safeListenersList) {
                // If a handler throws, the remaining handlers don't get this message, and one-time
                // handlers have already been removed.
                handler.onDispatch(data);
            }
         }
    }

    @Inject
    public SignalFactory() {

        // used by Dagger
    }

    /**
     * Every call returns a new signal with no handlers.
     */
    public <TData> SignalImpl<TData> createSignal() {

        return new SignalImpl<TData>();
    }
}
