package com.prilano.marketing.folioview.gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * The pinch detector of the central gesture handling. A double tap belongs to the reader's tap
 * handling, so it does not start a one-finger zoom here.
 */
public class FolioViewScaleGestureDetector extends ScaleGestureDetector {

    public FolioViewScaleGestureDetector(Context context, FolioViewGestureListener listener) {
        super(context, listener);
        setQuickScaleEnabled(false);
    }
}
