package com.prilano.marketing.webview;

/**
 * Contract for event handler which processes events raised by JavaScript.
 */
public interface JavascriptEventHandler {

    /**
     * Check whether the current state allows for scrolling in the direction of the given dx and dy
     * values. This is only done in "touchmove" events.
     * 
     * @param currentScrollX
     *            - Current amount scrolled horizontally.
     * @param currentScrollY
     *            - Current amount scrolled vertically.
     * @param dx
     *            - Amount by which we would like to scroll horizontally.
     * @param dy
     *            - Amount by which we would like to scroll vertically.
     * @return true if allowed to scroll, false otherwise.
     */
    public boolean canScroll(int currentScrollX, int currentScrollY, int dx, int dy);

    /**
     * Handle the given JavaScript event and process it accordingly.
     * 
     * @param type
     *            - Type of touch event. Must be one the following: [ touchstart | touchmove |
     *            touchend | touchcancel | touchleave ]
     * @param clientX
     *            - Current X position of touch event delivered to web page.
     * @param clientY
     *            - Current Y position of touch event delivered to web page.
     * @param dx
     *            - Attempted dx (for scrolling only).
     * @param dy
     *            - Attempted dy (for scrolling only).
     * @param consumed
     *            - Whether or not this event has been consumed by the web page.
     */
    public void onJSEvent(String type, int clientX, int clientY, int dx, int dy, boolean consumed);
}
