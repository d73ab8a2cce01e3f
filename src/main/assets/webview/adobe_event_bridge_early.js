// Injected when a page starts loading: remembers where each touch started, before the page's own
// handlers see it, so that the bridge can tell how far a move tried to scroll.
(function () {
    if (window._adobedps_touch) return;
    window._adobedps_touch = { x: 0, y: 0 };
    document.addEventListener('touchstart', function (e) {
        window._adobedps_touch.x = e.touches[0].screenX;
        window._adobedps_touch.y = e.touches[0].screenY;
    }, true);
})();
