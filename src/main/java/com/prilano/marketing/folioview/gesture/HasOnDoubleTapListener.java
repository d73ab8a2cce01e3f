package com.prilano.marketing.folioview.gesture;

import android.view.GestureDetector;

/**
 * A view that takes single-tap-confirmed and double-tap events from the central gesture handling.
 */
public interface HasOnDoubleTapListener {
    /**
     * @return the listener for this view's taps, or null to let the taps pass by
     */
    GestureDetector.OnDoubleTapListener getOnDoubleTapListener();
}
