package com.prilano.marketing.foliomodel;

import android.net.Uri;

/**
 * Represents a raster image asset
 */
public class RasterAsset extends Asset {

    /**
     * Adds nothing to Asset; the type marks raster image content.
     */
    public RasterAsset(Uri uri, Dimension size)
    {
        super(uri, size);
    }
}
