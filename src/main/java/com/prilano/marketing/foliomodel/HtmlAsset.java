/*
 * Asset subtype for HTML content that only forwards its Uri and size to Asset.
 */
package com.prilano.marketing.foliomodel;

import android.net.Uri;

/**
 * Represents an HTML asset
 */
public class HtmlAsset extends Asset
{
    public HtmlAsset(Uri uri, Dimension size)
    {
        super(uri, size);
    }
}
