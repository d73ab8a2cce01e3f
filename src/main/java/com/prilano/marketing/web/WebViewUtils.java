package com.prilano.marketing.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds no state, so one shared instance serves every caller.
 */
@Singleton
public class WebViewUtils {

    @Inject
    public WebViewUtils() {
    }

    /**
     * Applies standard rendering options for displaying the given {@link WebView}. This includes enabling storage
     * options for HTML5 web storage, enabling the storage database path and allowing JavaScript.
     *
     * @param webView The webview to apply settings to.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void applyViewerConfig(WebView webView) {

        webView.getSettings().setDomStorageEnabled(true);
        // Before KITKAT a database path must be set for WebView database storage. From KITKAT on,
        // WebView manages that location itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            File appCacheDir = webView.getContext().getDir("webdb", Context.MODE_PRIVATE);
            webView.getSettings().setDatabasePath(appCacheDir.getPath());
        }
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Remote debugging is turned on only on KITKAT or later and only in debuggable builds. The
        // call is static, so it covers every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (webView.getContext().getApplicationInfo().flags
                        & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
