package com.prilano.marketing.foliomodel;

/**
 * Marker for types that contain overlay actions.
 */
@SuppressWarnings("unused")
public interface IOverlayActionContainer {
}
