package com.prilano.marketing.foliomodel;

import android.net.Uri;

/**
 * Represents a PDF asset
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PdfAsset extends Asset
{
    /**
     * Page index in the document
     */
    public int pageIndex = 0;

    // The constructor always overwrites the field default of 0 with this pageIndex.
    public PdfAsset(Uri uri, int pageIndex, Dimension size)
    {
        super(uri, size);

        this.pageIndex = pageIndex;
    }
}
