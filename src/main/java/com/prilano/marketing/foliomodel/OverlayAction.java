package com.prilano.marketing.foliomodel;

/**
 * Base class to be used for specific OverlayActions.
 */
@SuppressWarnings("unused")
public abstract class OverlayAction extends BaseOverlayAction {

    /**
     * Gets or sets the target for the action.
     */
    public String target;
}
