package com.prilano.marketing.foliomodel;

/**
 * Button overlay that can trigger actions
 */
@SuppressWarnings("unused")
public class ButtonOverlay extends BindableOverlay {

    /**
     * Visual state of the overlay when it's enabled, but not selected.
     */
    public Asset portraitNormalAsset;
    /**
     * Landscape counterpart of the normal state. Each state has one asset per orientation, except
     * selected, which has only a landscape field.
     */
    public Asset landscapeNormalAsset;

    /**
     * Visual state of the overlay when it's selected and ready to receive an action.
     */
    public Asset landscapeSelectedAsset;

    /**
     * Visual state of the overlay when it's held down, providing visual feedback in triggering an action.
     */
    public Asset portraitDownAsset;
    public Asset landscapeDownAsset;

    /**
     * Visual state of the overlay when it's disabled.
     */
    public Asset portraitDisabledAsset;
    public Asset landscapeDisabledAsset;

    /**
     * Duration of the state transition animation in milliseconds.
     */
    public int stateTransitionDuration = 500;

    /**
     * Initializes ButtonOverlay
     */
    public ButtonOverlay(String id) {
        // All state assets start null; the transition defaults to 500 ms.
        super(id);
    }
}
