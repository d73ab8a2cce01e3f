/*
 * A singleton factory, made through its @Inject constructor, that hands out the HTML asset and web
 * overlay lifecycle delegates. It keeps no state and passes every argument straight to their
 * package-private constructors, so code outside this package gets those delegates here.
 */
package com.prilano.marketing.content.delegates;

import com.prilano.marketing.content.HtmlAssetView;
import com.prilano.marketing.content.LoadPriority;
import com.prilano.marketing.content.overlays.web.WebOverlayView;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentLifecycleDelegateFactory {

    @Inject
    @SuppressWarnings("WeakerAccess")
    public ContentLifecycleDelegateFactory() {
    }

    public HtmlAssetLifecycleDelegate createHtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        return new HtmlAssetLifecycleDelegate(htmlAssetView, contentType, signalFactory);
    }

    /**
     * canAutoStart becomes the delegate's shouldAutoStart flag, and autoStartDelayMs its
     * auto-start delay.
     */
    public WebOverlayLifecycleDelegate createWebOverlayLifecycleDelegate(WebOverlayView webOverlayView, boolean canAutoStart, int autoStartDelayMs, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
        return new WebOverlayLifecycleDelegate(webOverlayView, canAutoStart, autoStartDelayMs, executor, activityLifecycleService, signalFactory);
    }
}
