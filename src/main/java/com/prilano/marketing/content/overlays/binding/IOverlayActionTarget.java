/*
 * Contract for an overlay that can carry out an OverlayAction and report how it ended by calling
 * done or cancel on the given ExecutionDelegate.
 */
package com.prilano.marketing.content.overlays.binding;

import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.OverlayAction;

public interface IOverlayActionTarget {

    public void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type event);
        
    public interface ExecutionDelegate {
         
        public void done();
        
        public void cancel();
         
    }
     
}
