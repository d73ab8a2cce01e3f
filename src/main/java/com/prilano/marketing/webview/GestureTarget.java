package com.prilano.marketing.webview;

/**
 * Names where a gesture is delivered. UNKNOWN applies until one target is chosen.
 */
public enum GestureTarget {
    // Deliver gesture events directly to this web view
    WEBVIEW,
    // Deliver gesture events to the underlying central view
    CENTRAL,
    // The target of a gesture is not yet determined
    UNKNOWN
}
