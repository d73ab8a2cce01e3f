/*
 * Shows a bundled HTML banner page in a web view. The constructor fills the injected WebViewUtils
 * from the application's object graph and applies its viewer config. onFinishInflate exposes a
 * LibraryApiMediator to page scripts, loads the banner page, and turns off scrollbars and long
 * presses. Touch handling drops move and scroll events, so the banner stays fixed while taps still
 * reach the page.
 */
package com.prilano.marketing.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.jsapi.LibraryApiMediator;
import com.prilano.marketing.web.DpsWebChromeClient;
import com.prilano.marketing.web.WebViewUtils;

import javax.inject.Inject;

/**
 * Web view showing the bundled banner page.
 */
public class EntitlementBannerView extends WebView {

    @Inject WebViewUtils _webViewUtils;

    public EntitlementBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        MainApplication mainApplication = (MainApplication) context.getApplicationContext();
        // Injection must happen before the next line, which reads _webViewUtils. The cast assumes
        // the application object is a MainApplication.
        mainApplication.getApplicationGraph().inject(this);

        _webViewUtils.applyViewerConfig(this);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onFinishInflate() {
        // The bridge is registered before loadUrl so that scripts on the banner page can reach it
        // under that name.
        addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");

        loadUrl("file:///android_asset/banner/index.html");

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the web view's own long-press
                // handling does not run.
                return true;
            }
        });
        setLongClickable(false);

        setWebChromeClient(new DpsWebChromeClient());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* Ignore all MOVE and SCROLL events */
        if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_SCROLL) {
            /* pass all other events down to the webview */
            super.onTouchEvent(event);
        }
        // Returns true for every event, including dropped moves, so every touch is reported as
        // consumed.
        return true;
    }
}
