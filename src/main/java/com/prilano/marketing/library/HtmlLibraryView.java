/*
 * Hosts the bundled HTML library page in a web view. The constructor injects WebViewUtils and
 * ExternalIntentHandler from the application graph and sets zoom and viewport options.
 * onFinishInflate then exposes a LibraryApiMediator to scripts, loads the page and suppresses long
 * presses. It also installs a client that decides, per URL, whether the page navigates or the link
 * is handed to ExternalIntentHandler. A chrome client with JavaScript alerts enabled is attached
 * last.
 */
package com.prilano.marketing.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.jsapi.LibraryApiMediator;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.UriUtils;
import com.prilano.marketing.web.DpsWebChromeClient;
import com.prilano.marketing.web.WebViewUtils;

import javax.inject.Inject;

/**
 * Web view showing the bundled HTML library page.
 */
public class HtmlLibraryView extends WebView {

    @Inject
    WebViewUtils _webViewUtils;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @SuppressLint("NewApi")
    public HtmlLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        MainApplication mainApplication = (MainApplication) context.getApplicationContext();
        // Injection has to come first because the next line uses _webViewUtils.
        mainApplication.getApplicationGraph().inject(this);

        _webViewUtils.applyViewerConfig(this);

        // This setting only exists from Jelly Bean on, hence the version guard and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Lets the file:// content loaded here access content from any origin
            getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportZoom(true);
        // Built-in zoom controls enable pinch zoom, while the next line hides the on-screen zoom
        // buttons.
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // Registered before loadUrl so that the library page's scripts can call the mediator under
        // this name.
        addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
        loadUrl("file:///android_asset/library/index.html");

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        setLongClickable(false);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only logs the failure, with its description, error code and URL.
                DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in order. File URIs stay in the view and http URIs are handed
                // off. Anything else goes to the handler and stays in the view only if the handler
                // declines it.
                Uri uri = Uri.parse(url);
                if (UriUtils.isFileUri(uri)) {
                    // File URIs are loaded by this web view itself.
                    DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
                    return false;
                }

                if (UriUtils.isHttpUri(uri)) {
                    // http URIs are handed off and not opened in this web view.
                    _externalIntentHandler.handleUri(uri);
                    DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
                    // Returns true regardless of what handleUri reported, so an http link never
                    // loads in this view.
                    return true;
                }

                if (_externalIntentHandler.handleUri(uri)) {
                    // it was handled by a specific activity, so the web view shouldn't open the URI itself
                    DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
                    return true;
                }
                DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
                // For example, a URI scheme the handler does not accept falls through to here, and
                // the web view tries to load it itself.
                return false;
            }
        });

        DpsWebChromeClient dpsWebChromeClient = new DpsWebChromeClient();
        // Unlike the banner view, this page may show JavaScript alerts.
        dpsWebChromeClient.setJsAlertsEnabled(true);
        setWebChromeClient(dpsWebChromeClient);
    }
}
