package com.prilano.marketing.folioview.gesture;

/**
 * A view that takes part in the central gesture handling. FolioViewGestureListener finds such
 * views under the pointer and hands them the gesture through the returned listener.
 */
public interface HasOnGestureListener {
    /**
     * @return the listener for this view's gestures, or null to let the gesture pass by
     */
    OnGestureListener getOnGestureListener();
}
