package com.prilano.marketing.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Represents an image pan overlay with built-in pan scrolling.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ImagePanOverlay extends Overlay {

    /**
     * portrait asset
     */
    public Asset portraitAsset;

    /**
     * landscape asset
     */
    public Asset landscapeAsset;

    /**
     * initial view-port area in the portrait asset
     */
    public Rect portraitInitialViewport;

    /**
     * initial view-port area in the landscape asset
     */
    public Rect landscapeInitialViewport;

    /**
     * gets/sets which fraction of the view should remain stationary when the overlay is resized (0 = top-left; 0.5 = center; 1.0 = bottom-right)
     */
    public PointF anchorPoint = new PointF(0.5f, 0.5f);

    // The anchor defaults to the centre (0.5, 0.5); for example, (0, 0) keeps the top-left fixed
    // on resize. Viewports and assets start null.
    public ImagePanOverlay(String id) {
        super(id);
    }
}
