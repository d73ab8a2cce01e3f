package com.prilano.marketing.content.overlays;

import com.prilano.marketing.foliomodel.Overlay;

/**
 * Interface implemented by objects that can store and retrieve data for overlays.
 */
public interface IOverlayDataStore {

    /**
     * Data is stored and retrieved per overlay; the stored type is up to the caller.
     */
    Object retrieveDataForOverlay(final Overlay overlay);
    void storeDataForOverlay(final Overlay overlay, final Object data);
}
