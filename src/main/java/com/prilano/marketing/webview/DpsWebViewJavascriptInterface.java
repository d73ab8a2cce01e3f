/*
 * Object exposed to page JavaScript, whose @JavascriptInterface methods the page can call.
 * openInNewWindow routes a URL by scheme: navto and goto go to the NavigationController on the UI
 * thread, file and HTTP URLs go to the NavigationController directly, and any other URL goes to
 * the external intent handler. jsEvent and api15CanScroll pass their arguments to the
 * JavascriptEventHandler given at construction.
 */
package com.prilano.marketing.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.folioview.controller.NavigationController;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.UriUtils;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface {

    @Inject
    NavigationController _navigationController;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    ThreadUtils _threadUtils;

    private JavascriptEventHandler _handler;
    /**
     * Passed to the external intent handler for analytics when a URL leaves the app; it may be
     * null.
     */
    private String _webOverlayId;

    public DpsWebViewJavascriptInterface(JavascriptEventHandler handler, String webOverlayId) {

        // Injection runs before the null check, so it still happens when the constructor goes on
        // to throw.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    @JavascriptInterface
    public void openInNewWindow(final String url) {
        // Null or empty URLs are ignored without logging.
        if (!Strings.isNullOrEmpty(url)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", url);
            final Uri uri = Uri.parse(url);
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                // These methods are called from JavaScript on a thread other than the UI thread,
                // so navto and goto handling is posted to the UI thread.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleNavToUri(uri);
                    }
                });
            } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleGoToUri(uri);
                    }
                });
            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // Unlike navto and goto, file and HTTP URLs are handled on the calling thread
                // without being posted.
                _navigationController.handleUri(uri, true);
            } else {
                // Any other scheme, for example mailto, goes to the external intent handler. A
                // false result is only logged.
                if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId,
                        OverlayType.WEBVIEW)) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", url);
                }
            }
        }
    }

    @JavascriptInterface
    public void jsEvent(String eventName, int xPos, int yPos, int rotation, int scale,
            boolean consumed) {
        // The log leaves out rotation and scale, but all six values are still forwarded.
        DpsLog.d(DpsLogCategory.JS_BRIDGE,
                "received event! Type: [%s], Position: [%d, %d], " +
                        "consumed: %s", eventName, xPos, yPos, consumed);

        _handler.onJSEvent(eventName, xPos, yPos, rotation, scale, consumed);
    }

    @JavascriptInterface
    public boolean api15CanScroll(int xPos, int yPos, int width, int height) {
        // The result goes straight back to the calling JavaScript.
        return _handler.canScroll(xPos, yPos, width, height);
    }
}
