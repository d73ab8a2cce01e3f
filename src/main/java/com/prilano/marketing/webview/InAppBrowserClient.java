/*
 * Keeps every link inside the same WebView by loading it here and returning true to cancel the
 * default handling.
 */
package com.prilano.marketing.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InAppBrowserClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
