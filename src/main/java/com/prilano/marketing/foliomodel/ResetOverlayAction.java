package com.prilano.marketing.foliomodel;

/**
 * Overlay action that will force pause and reset all overlays.
*/
@SuppressWarnings("unused")
public final class ResetOverlayAction extends OverlayAction
{
}
