// Injected when a page has finished: tells the viewer (the _adobedps_event_bridge interface)
// about each touch once the page's own handlers have run, and whether the page consumed it
// (called preventDefault). A move reports the page's scroll position and the scroll it asks for.
(function () {
    if (window._adobedps_bridge_ready) return;
    window._adobedps_bridge_ready = true;
    var isApi15 = VALUE_FROM_JAVA__IS_API_15;
    var bridge = window._adobedps_event_bridge;

    function report(e) {
        var x = window.pageXOffset, y = window.pageYOffset, dx = 0, dy = 0;
        var touch = e.changedTouches && e.changedTouches[0];
        if (e.type === 'touchmove' && touch) {
            dx = window._adobedps_touch.x - touch.screenX;
            dy = window._adobedps_touch.y - touch.screenY;
        } else if (touch) {
            x = touch.clientX;
            y = touch.clientY;
        }
        var consumed = e.defaultPrevented;
        if (isApi15 && e.type === 'touchmove' && !consumed && bridge.api15CanScroll(x, y, dx, dy)) {
            e.preventDefault();
            consumed = true;
        }
        bridge.jsEvent(e.type, x, y, dx, dy, consumed);
    }

    ['touchstart', 'touchmove', 'touchend', 'touchcancel', 'touchleave'].forEach(function (type) {
        window.addEventListener(type, report, false);
    });
})();
