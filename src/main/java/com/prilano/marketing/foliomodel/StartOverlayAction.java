package com.prilano.marketing.foliomodel;

/**
 * Overlay action that will start time-critical actions.
 */
@SuppressWarnings("unused")
public final class StartOverlayAction extends OverlayAction
{
    /**
     * Indicates what happens when the last state is reached. If true, only the last state is displayed, if false cycle to first state performed.
     */
    public boolean stopAtEnd = false;
}
