package com.prilano.marketing.folioview.gesture;

/**
 * Single-method contract: implementers report whether the overlay behaves as fully visible.
 */
public interface VisibilityOverrider {
    /**
     *
     * @return true if and only if the overlay is acting like its full visibility or not
     */
    boolean actingVisible();
}
