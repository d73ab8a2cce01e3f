package com.prilano.marketing.webview;

import android.view.MotionEvent;
import android.view.View;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.analytics.UrlDestination;
import com.prilano.marketing.content.overlays.web.WebOverlayView;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.WebviewOverlay;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.folioview.gesture.OnGestureListener;
import com.prilano.marketing.utils.UriUtils;

import javax.inject.Inject;

/**
 * Decides for each gesture whether the web view or the central view handles it, and loads overlay
 * content on a tap.
 */
public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {

    private final DpsAbstractWebView _dpsWebView;

    @Inject
    TrackerService _trackerService;

    /**
     * Package-private. The tracker service is filled from the application graph during
     * construction.
     */
    DpsWebViewGestureListener(DpsAbstractWebView dpsWebView) {
        _dpsWebView = dpsWebView;

        MainApplication app = MainApplication.getApplication();
        app.getApplicationGraph().inject(this);
    }

    @Override
    public boolean onDown(MotionEvent e) {

        // Every touch-down on a web overlay starts tracking, before visibility is checked.
        if (_dpsWebView instanceof WebOverlayView) {
            ((WebOverlayView) _dpsWebView).getTracker().trackStart(false);
        }

        // Web content inactive, continue to central view for gesture processing
        if (_dpsWebView.getVisibility() != View.VISIBLE) {
            return true;
        }

        /*
         * Web content active, return whether interaction with web content is enabled.
         * If it is enabled, leave gesture processing up to the Android WebView object,
         * otherwise clear it from the central view
         */
        return _dpsWebView.isUserInteractionEnabled();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        // If the web content is currently shown, do nothing
        if (_dpsWebView.getVisibility() == View.VISIBLE) {
            // While the content is visible, the tap is left unhandled by returning false.
            return false;
        }

        /*
         * Attempt to load the content for the Overlay. If it was loaded, track new
         * content.
         */
        if (_dpsWebView.loadContent()) {

            // Only web overlays are tracked, only after a successful load, and only when
            // UriUtils.isHttpUri accepts the overlay URI.
            if (_dpsWebView instanceof WebOverlayView) {
                /* We should now be tracking this URL. Let's update. */
                WebviewOverlay overlay = ((WebOverlayView) _dpsWebView).getFolioOverlay();

                if (UriUtils.isHttpUri(overlay.uri)) {

                    _trackerService.trackURLClicks(overlay.uri.toString(),
                            UrlDestination.IN_WEB_VIEWER, overlay.id, OverlayType.WEBVIEW);
                }
            }
        }
        // A tap on hidden content always returns true, whether or not the load succeeded.
        return true;
    }

    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D d) {
        // Logs the offered scroll and returns it unchanged, so neither axis is restricted.
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", d.x, d.y);
        return d;
    }
}
