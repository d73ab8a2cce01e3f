package com.prilano.marketing.foliomodel;

import android.net.Uri;

/**
 * Overlay action that opens a hyperlink.
 */
@SuppressWarnings("unused")
public final class OpenLinkAction extends OverlayAction {
    /**
     * Gets or sets the URL to navigate to when the action is invoked.
     */
    public Uri uri = null;

    /**
     * Gets or sets whether confirmation should be requested before navigating to the external URL. (default is false)
     */
    public boolean requestConfirmation = false;

    /**
     * Gets or sets whether the Web site should open inside the Viewer app. (defaults to false)
     */
    public boolean openInApp = false;

    /**
     * Constructs an OpenLinkAction
     */
    public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean inPlace)
    {
        this.uri = uri;
        this.requestConfirmation = requestConfirmation;
        // The inPlace argument sets openInApp. The constructor always overwrites the field
        // initializers.
        openInApp = inPlace;
    }
}
