package com.prilano.marketing.foliomodel;

/**
 * Overlay action that is used to change to a specific state.
 */
@SuppressWarnings("unused")
public final class ChangeStateOverlayAction extends OverlayAction {
    /**
     * Gets or sets the name of the specific state to change to.
     */
    public String state;
}
