/*
 * Routes a WebView's JavaScript console messages into the app log, picking a log level from each
 * message's console level. It also auto-confirms JavaScript alerts unless alerts are switched on,
 * and answers database quota requests with a larger quota.
 */
package com.prilano.marketing.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

public class DpsWebChromeClient extends WebChromeClient {

    /**
     * Starts false, so alerts are confirmed silently until setJsAlertsEnabled(true) is called.
     */
    private boolean _jsAlertsEnabled = false;

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        // ERROR maps to error, LOG to info and WARNING to warn. Any other level falls through to
        // debug, and every branch logs the message followed by its source and line number.
        if (ConsoleMessage.MessageLevel.ERROR.equals(cm.messageLevel())) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", cm.message(), cm.sourceId(),
                    cm.lineNumber());
        } else if (ConsoleMessage.MessageLevel.LOG.equals(cm.messageLevel())) {
            DpsLog.i(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", cm.message(), cm.sourceId(),
                    cm.lineNumber());
        } else if (ConsoleMessage.MessageLevel.WARNING.equals(cm.messageLevel())) {
            DpsLog.w(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", cm.message(), cm.sourceId(),
                    cm.lineNumber());
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", cm.message(), cm.sourceId(),
                    cm.lineNumber());
        }
        // Returning true marks the message as handled by this client.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
        /* Confirm the alert right-away so it doesn't pop-up unexpectedly. */
        if (_jsAlertsEnabled == false) {
            result.confirm();
            return true;
        }
        // Returning false leaves the alert to the WebView's default handling.
        return false;
    }

    /**
     * For example, an estimatedSize of 1,048,576 bytes grants a quota of 2,097,152 bytes; the
     * current and total quotas are not consulted.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

        //Size is in bytes, so just set the quota to double the default size requested.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    public void setJsAlertsEnabled(boolean enabled) {
        this._jsAlertsEnabled = enabled;
    }
}
