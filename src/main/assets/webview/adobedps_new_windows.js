// Pages that open a new window (window.open, links with target="_blank") hand the URL to the
// viewer instead, through the _adobedps_event_bridge interface.
(function () {
    var bridge = window._adobedps_event_bridge;
    window.open = function (url) {
        bridge.openInNewWindow(new URL(url, document.baseURI).href);
        return null;
    };
    window._adobedps_walkDomElements(document.documentElement, function (element) {
        if (element.tagName === 'A' && element.target === '_blank') {
            element.addEventListener('click', function (e) {
                e.preventDefault();
                bridge.openInNewWindow(element.href);
            }, false);
        }
    });
})();
