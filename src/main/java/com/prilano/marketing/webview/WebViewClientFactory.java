/*
 * Singleton factory created by injection that returns a new InAppBrowserClient on every
 * createInAppBrowserClient call.
 */
package com.prilano.marketing.webview;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class used to create WebViewClient objects.
 */
@Singleton
public class WebViewClientFactory {
    @Inject
    public WebViewClientFactory() {}

    public InAppBrowserClient createInAppBrowserClient() {
        return new InAppBrowserClient();
    }
}
