package com.prilano.marketing.foliomodel;

/**
 * Overlay action that pauses for an amount of time
 */
@SuppressWarnings("unused")
public final class SleepOverlayAction extends OverlayAction {
    /**
     * Gets or sets the time to sleep in milliseconds.
     */
    public int timeInMs = 0;
}
