package com.prilano.marketing.foliomodel;

/**
 * Overlay action that plays a slideshow, configurable to play ahead or in reverse.
 */
@SuppressWarnings("unused")
public final class PlaySlideshowOverlayAction extends OverlayAction {
    /**
     * Indicates what happens when the last state is reached. If true, only the last state is displayed, if false cycle to first state performed.
     */
    public boolean stopAtEnd = false;

    /**
     * Gets or sets the delay in milliseconds between state changes.
     */
    public int delayInMs = 2000;

    /**
     * Gets or sets a value indicating whether the order of the state forwarding should be reversed.
     */
    public boolean reverseDirection = false;

    /**
     * Gets or sets a value indicating whether the slideshow should be toggled if it's already running.
     */
    public boolean toggle = false;

    /**
     * Duration of the state transition animation in milliseconds.
     */
    public int stateTransitionDurationInMs = 0;
}
