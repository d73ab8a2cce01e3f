package com.prilano.marketing.foliomodel;

/**
 * Represents an overlay action.
 */
@SuppressWarnings("unused")
public abstract class BaseOverlayAction {
    /**
     * Gets or sets the number of times the action should occur.
     */
    public int loopCount = 1;
}
