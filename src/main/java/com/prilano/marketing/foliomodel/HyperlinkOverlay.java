package com.prilano.marketing.foliomodel;

import android.net.Uri;

/**
 * Opens a specified link. Represents a Hyperlink overlay.
 */
@SuppressWarnings("unused")
public class HyperlinkOverlay extends Overlay {
    /**
     * Gets or sets the URL that this asset navigates to when it is selected.
     */
    public Uri uri;

    /**
     * Gets or sets the friendly description of the URI.
     */
    public String uriDescription;

    /**
     * Gets or sets a file URI to the up state image
     */
    public Uri upStateAssetUri;

    /**
     * Gets or sets a file URI to the down state image
     */
    public Uri downStateAssetUri;

    /**
     * Gets or sets whether confirmation should be requested before navigating to the external URL. (default is false)
     */
    public boolean requestNavigationConfirmation;

    /**
     * Gets or sets whether the Web site should open inside the Viewer app. (defaults to false)
     */
    public boolean openInApplication;

    /**
     * Both flags are set to false, which is also the Java default for these fields. The uri and
     * the state image URIs stay null until assigned.
     */
    public HyperlinkOverlay(String id) {
        super(id);
        requestNavigationConfirmation = false;
        openInApplication = false;
    }
}
