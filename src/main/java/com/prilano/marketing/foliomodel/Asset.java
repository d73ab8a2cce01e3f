/*
 * Abstract base for folio assets holding a content Uri and a size; the non-null Uri check is an
 * assert, so it only runs when assertions are enabled.
 */
package com.prilano.marketing.foliomodel;

import android.net.Uri;

/**
 * Represents a folio asset
 */
@SuppressWarnings("unused")
public abstract class Asset {
    public Uri uri;
    public Dimension size;

    public Asset(Uri uri, Dimension size)
    {
        assert uri != null;
        this.uri = uri;
        this.size = size;
    }
}
