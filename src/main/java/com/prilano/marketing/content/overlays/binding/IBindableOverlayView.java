/*
 * Contract for an overlay view that takes part in bindings. It publishes property changes and
 * events through signals, reacts to match bindings, and registers or unregisters its child
 * overlays with an OverlayBindingActionService.
 */
package com.prilano.marketing.content.overlays.binding;

import com.prilano.marketing.content.overlays.IOverlayView;
import com.prilano.marketing.foliomodel.MatchOverlayBinding;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.signal.Signal;

public interface IBindableOverlayView extends IOverlayView {

    public Signal<PropertyChange> getPropertyChangeSignal();

    public Signal<Event> getEventSignal();
    
    public void handleMatch(MatchOverlayBinding binding, boolean triggerBinding);

    public void registerChildrenForBinding(OverlayBindingActionService bindingService);

    public void unregisterChildrenForBinding(OverlayBindingActionService bindingService);
    
    /**
     * Payload of the property-change signal: the view, the property name and its new string value.
     */
    public final class PropertyChange {
        
        public IBindableOverlayView view;
        
        public String name;
        
        public String value;
        
    }
    
    /**
     * Payload of the event signal: which event type fired, and on which view.
     */
    public final class Event {
        
        public OnEventOverlayBinding.Type type;
        
        public IBindableOverlayView view;
        
    }
    
}
