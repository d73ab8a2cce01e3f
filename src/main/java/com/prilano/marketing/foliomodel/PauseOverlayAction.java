package com.prilano.marketing.foliomodel;

/**
 * Overlay action that will pause and subsequently resume time-critical actions.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class PauseOverlayAction extends OverlayAction
{
}
