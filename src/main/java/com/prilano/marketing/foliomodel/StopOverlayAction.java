package com.prilano.marketing.foliomodel;

/**
 * Overlay action that will stop time-critical actions.
 */
@SuppressWarnings("unused")
public final class StopOverlayAction extends OverlayAction
{
}
