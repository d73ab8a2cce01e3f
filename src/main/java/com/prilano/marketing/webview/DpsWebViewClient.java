/*
 * Intercepts navigation and page events for the app's web views. URLs that UriUtils judges
 * unresolvable are blocked, navto and goto URLs are handed to the NavigationController, and
 * anything else loads normally. For every page except about:blank, JavaScript read from the app's
 * assets is injected when the page starts and again when it finishes, and the DpsAbstractWebView
 * is then told the page is done. Dependencies are injected in the constructor, so the application
 * graph must exist before a client is created.
 */
package com.prilano.marketing.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.folioview.controller.NavigationController;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class DpsWebViewClient extends WebViewClient {

    @Inject
    NetworkUtils _networkUtils;
    @Inject
    NavigationController _navigationController;

    public DpsWebViewClient() {

        // The cast needs the app context to be a MainApplication. Injecting here means both fields
        // are set before any callback can run.
        MainApplication app = (MainApplication) MainApplication.getAppContext();
        app.getApplicationGraph().inject(this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri targetUri = Uri.parse(url);

        // This check runs before the scheme checks, so a navto or goto URI it rejects is also
        // cancelled; returning true stops the WebView from loading the URL.
        if (!UriUtils.isResolvableUri(targetUri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s",
                    url);
            return true;
        }

        // The scheme comparison ignores case, so NAVTO matches. A URL with no scheme gets a null
        // scheme, which matches neither branch and ends in the else branch.
        if ("navto".equalsIgnoreCase(targetUri.getScheme())) {
            _navigationController.handleNavToUri(targetUri);
            return true;
        } else if ("goto".equalsIgnoreCase(targetUri.getScheme())) {
            _navigationController.handleGoToUri(targetUri);
            return true;
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s",
                    url);
            // Returning false lets the WebView load the URL itself.
            return false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        // The error is logged first, and the default handling still runs afterwards through super.
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s",
                errorCode, description, failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        /* Skip blank pages. */
        if (!url.equals("about:blank")) {

            // Only the early bridge script is injected at this point; the rest waits for
            // onPageFinished.
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
            /* Load the early part of the JS event bridge. */
            injectJavascript(view, readFile(view, "webview/adobe_event_bridge_early.js"));
        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // The log comes before the about:blank check, so blank pages are logged here even though
        // onPageStarted skips them.
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);
        /* Skip blank pages. */
        if (!url.equals("about:blank")) {

            /* Load the JS event bridge, telling the JS context whether it runs below
             * API 16. */
            injectJavascript(view, readFile(view, "webview/adobe_event_bridge.js").replace(
                    "VALUE_FROM_JAVA__IS_API_15",
                    Boolean.toString(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)));

            /* Load any other utilities for processing the DOM elements. */
            injectJavascript(view, readFile(view, "webview/adobedps_walk_dom_elements.js"));
            // The scripts are injected in a fixed order: the bridge, the DOM walker, then the
            // new-window helper.
            injectJavascript(view, readFile(view, "webview/adobedps_new_windows.js"));

            ((DpsAbstractWebView) view).onPageFinished();
        }
    }

    /**
     * Below KitKat the script runs as a javascript: URL. From KitKat on it runs through
     * evaluateJavascript, and the null callback discards the result.
     */
    @SuppressLint("NewApi")
    private void injectJavascript(WebView view, String script) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.loadUrl("javascript:" + script);
        } else {
            view.evaluateJavascript(script, null);
        }
    }

    /**
     * Reads a UTF-8 asset into a string and returns null when the asset cannot be opened or read,
     * after logging the error.
     */
    private String readFile(WebView view, String path) {
        Closer closer = Closer.create();
        String fileContent = null;
        try {
            InputStream in = closer.register(view.getContext().getAssets().open(path));
            fileContent =
                    CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
        } catch (IOException ioe) {
            DpsLog.e(DpsLogCategory.WEBVIEW, ioe, "Cannot read %s", path);
        } finally {
            try {
                // The Closer closes the registered stream whether or not the read succeeded, and
                // any failure while closing is ignored.
                closer.close();
            } catch (IOException ioe2) {
            }
        }

        return fileContent;
    }

}
