package com.prilano.marketing.foliomodel;

/**
 * Overlay action that changes to the state following the current one.
 */
@SuppressWarnings("unused")
public final class NextStateOverlayAction extends OverlayAction {

    /**
     * Initializes NextStateOverlayAction
     */
    public NextStateOverlayAction(boolean isForward) {
        // The direction has no default and must be given here. stopAtEnd starts false.
        isForwardDirection = isForward;
    }

    /**
     * Indicates what happens when the last state is reached.
     */
    public boolean stopAtEnd = false;

    /**
     * Flag indicating whether a forward or reverse traversal through the states is used
     */
    public boolean isForwardDirection;
}
