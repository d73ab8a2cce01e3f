package com.prilano.marketing.foliomodel;

import android.graphics.Rect;

/**
 * Represents a folio overlay
 */
public abstract class Overlay {

    /**
     * Only the id is set; both bounds and the automation description start null.
     */
    protected Overlay(String id)
    {
        this.id = id;
    }

    /**
     * Overlay's internal ID used for purposes such as binding
     */
    public String id;

    /**
     * Bounding rectangle in Portrait orientation.
     */
    public Rect portraitBounds;

    /**
     * Bounding rectangle in Landscape orientation.
     */
    public Rect landscapeBounds;

    public String contentDescriptionForAutomation;
}
