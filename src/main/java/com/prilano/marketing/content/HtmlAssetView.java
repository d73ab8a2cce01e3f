package com.prilano.marketing.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import com.prilano.marketing.analytics.AnalyticsFolioController;
import com.prilano.marketing.content.delegates.ContentLifecycleDelegateFactory;
import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.concurrent.CalledFromWrongThreadException;
import com.prilano.marketing.utils.concurrent.ThreadUtils;
import com.prilano.marketing.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * View for displaying HTML assets. If an <code>AnalyticsContentTracker</code> is provided it'll
 * be notified of content height and scroll changes.
 *
 * @see AnalyticsFolioController
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView implements IScalableContent {

    private final Asset _asset;
    private final LoadPriority.ContentType _contentType;

    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    ThreadUtils _threadUtils;

    private AnalyticsFolioController _analyticsContentTracker;
    private boolean _shouldNotifyContentHeightChanges;

    public HtmlAssetView(Context context, Asset asset, LoadPriority.ContentType contentType,
                         String namedAnchor, boolean isReadingApiEnabled, SignalFactory signalFactory,
                         ActivityLifecycleService activityLifecycleService) {
        super(context, "HTMLArticle", activityLifecycleService);

        if (asset == null) {
            throw new IllegalArgumentException("Asset is null");
        }
        // A missing size fails here at construction rather than later.
        if (asset.size == null) {
            throw new IllegalArgumentException("Asset size is null");
        }
        _asset = asset;
        _contentType = contentType;
        _namedAnchor.set(namedAnchor);
        _uri = _asset.uri;
        _scaleContentToFit = true;
        _useTransparentBackground = false;
        _userInteractionEnabled = true;

        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, _contentType, signalFactory);
        // The view starts blocked by itself and stays hidden until this blocker is removed.
        _lifecycleDelegate.addVisibilityBlocker(this);

        setReadingApiEnabled(isReadingApiEnabled);
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean forceVisiblityPropagation) {
    }

    /**
     * Executes a JS set of instruction to nav to the given anchor.
     *
     * @param namedAnchor The anchor name; it is escaped before being placed in the JS string literal
     */
    @SuppressLint("NewApi")
    public void navToNamedAnchor(String namedAnchor) {
        // Throws instead of posting, so callers must already be on the UI thread.
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must be called on main/ui thread");
        }

        // Escape the anchor so it cannot break out of the JS string literal
        String escapedAnchor = namedAnchor == null ? null : namedAnchor.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        // For an anchor a"b this produces window.location.hash="a\"b";
        String jsCode = "window.location.hash=\"" + escapedAnchor + "\";";
        // evaluateJavascript exists only from KITKAT (API 19); older versions run the code through
        // a javascript: URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Backward compatible
            loadUrl("javascript:" + jsCode);
        } else {
            evaluateJavascript(jsCode, null);
        }
    }

    /**
     * Sets the analytics content tracker, allowing the view to pass back analytics data.
     *
     * @param checkIfContentExceedsViewHeight Whether to check if the content exceeds the height of the view;
     *                                        useful for when, e.g., the content had already been rendered when this was set
     */
    public void setAnalyticsContentTracker(AnalyticsFolioController contentTracker, boolean checkIfContentExceedsViewHeight) {
        _analyticsContentTracker = contentTracker;
        // When false, invalidate never checks heights for this tracker.
        _shouldNotifyContentHeightChanges = checkIfContentExceedsViewHeight;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The _shouldNotifyContentHeightChanges flag ensures we only keep checking for as long as necessary
        if (_analyticsContentTracker != null && _shouldNotifyContentHeightChanges) {
            final int contentHeight = getContentHeight();
            final int visibleContentHeight = getHeight();
            // Reports once, and only after both heights are positive; clearing the flag makes
            // later invalidations skip the check.
            if (contentHeight > 0 && visibleContentHeight > 0) {
                _shouldNotifyContentHeightChanges = false;
                _analyticsContentTracker.htmlContentHeightUpdated(contentHeight, visibleContentHeight);
            }
        }
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != _analyticsContentTracker) {
            // Passes the new vertical scroll offset on every scroll change.
            _analyticsContentTracker.markPageViewedForHtmlContent(t);
        }
    }

    public void detachAnalyticsContentTracker() {
        // Clearing both fields stops invalidate and onScrollChanged from reporting.
        _analyticsContentTracker = null;
        _shouldNotifyContentHeightChanges = false;
    }

}
