package com.prilano.marketing.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.IContent;
import com.prilano.marketing.content.delegates.ContentLifecycleDelegate;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.folioview.gesture.FolioViewGestureDetector;
import com.prilano.marketing.folioview.gesture.HasOnDoubleTapListener;
import com.prilano.marketing.folioview.gesture.HasOnGestureListener;
import com.prilano.marketing.folioview.gesture.OnGestureListener;
import com.prilano.marketing.jsapi.ReadingApiMediator;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.web.DpsWebChromeClient;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * The web view under HTML articles and web overlays. It loads its page when its lifecycle
 * delegate says so and shows it once the page has finished, blank again when unloaded; it pauses
 * with the activity. Touches go to the page until the JavaScript event bridge tells that the page
 * left a move alone, then the viewer (the central gesture detector) takes the gesture.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public abstract class DpsAbstractWebView extends WebView implements IContent, HasOnGestureListener, HasOnDoubleTapListener
{
    /**
     * The name under which the injected scripts reach DpsWebViewJavascriptInterface.
     */
    private static final String EVENT_BRIDGE_NAME = "_adobedps_event_bridge";

    /**
     * The name under which the reading API's JavaScript reaches its mediator.
     */
    private static final String NATIVE_BRIDGE_NAME = "_adobedps_native_bridge";

    @Inject
    protected BackgroundExecutor _backgroundExecutor;
    @Inject
    protected FolioViewGestureDetector _centralGestureDetector;

    // Set by the subclass before the first load
    protected Uri _uri;
    protected boolean _scaleContentToFit;
    protected boolean _useTransparentBackground;
    protected boolean _userInteractionEnabled;
    protected ContentLifecycleDelegate _lifecycleDelegate;
    protected final AtomicReference<String> _namedAnchor = new AtomicReference<String>();

    private final ActivityLifecycleService _activityLifecycleService;
    private final DpsWebViewGestureListener _gestureListener;
    private ReadingApiMediator _readingApiMediator = null;
    private boolean _isLoaded = false;
    private boolean _forceNextReload = false;

    private GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
    private MotionEvent _latestDownEvent = null;
    private MotionEvent _latestUpEvent = null;
    private float _latestX;
    private float _latestY;
    private boolean _downReturned = false;

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            onPause();
        }
    };

    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            onResume();
        }
    };

    /**
     * Injects the whole object, the subclass's fields included, before the subclass constructor
     * goes on to use them.
     *
     * @param overlayId Passed with links the page opens elsewhere, for analytics.
     */
    public DpsAbstractWebView(Context context, String overlayId, ActivityLifecycleService activityLifecycleService)
    {
        super(context);

        MainApplication.getApplication().getApplicationGraph().inject(this);

        _activityLifecycleService = activityLifecycleService;
        _gestureListener = new DpsWebViewGestureListener(this);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setBuiltInZoomControls(false);

        setWebViewClient(new DpsWebViewClient());
        setWebChromeClient(new DpsWebChromeClient());
        addJavascriptInterface(new DpsWebViewJavascriptInterface(new JavascriptEventToViewerGesture(this), overlayId), EVENT_BRIDGE_NAME);
    }

    /**
     * Lets the page reach the reading API (for trusted content only). Takes effect with the next
     * page load.
     */
    public void setReadingApiEnabled(boolean enabled)
    {
        if (enabled && _readingApiMediator == null)
        {
            _readingApiMediator = new ReadingApiMediator(this);
            addJavascriptInterface(_readingApiMediator, NATIVE_BRIDGE_NAME);
        }
        else if (!enabled && _readingApiMediator != null)
        {
            removeJavascriptInterface(NATIVE_BRIDGE_NAME);
            _readingApiMediator = null;
        }
    }

    /**
     * Loads the page, at its named anchor if one is waiting.
     *
     * @return false when the page is loaded already and no reload was asked for
     */
    public boolean loadContent()
    {
        if (_isLoaded && !_forceNextReload)
        {
            return false;
        }

        _isLoaded = true;
        _forceNextReload = false;

        setBackgroundColor(_useTransparentBackground ? Color.TRANSPARENT : Color.WHITE);
        _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        _activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);

        String anchor = _namedAnchor.getAndSet(null);
        loadUrl(anchor == null ? _uri.toString() : _uri.buildUpon().fragment(anchor).build().toString());
        return true;
    }

    /**
     * Blanks and hides the web view until the next load.
     */
    public void unloadContent()
    {
        if (_isLoaded)
        {
            _isLoaded = false;
            _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
            _activityLifecycleService.getActivityResumedSignal().remove(_activityResumedHandler);

            stopLoading();
            loadUrl("about:blank");
            _lifecycleDelegate.addVisibilityBlocker(this);
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
        }
    }

    /**
     * The next load reloads the page even though it is loaded.
     */
    public void forceNextReload()
    {
        _forceNextReload = true;
    }

    /**
     * Called by DpsWebViewClient once a page (not the blank one) has finished and the event
     * bridge is in it.
     */
    void onPageFinished()
    {
        _lifecycleDelegate.removeVisibilityBlocker(this);
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    public boolean isUserInteractionEnabled()
    {
        return _userInteractionEnabled;
    }

    /**
     * Content meant to fit scales the page by the current scaling factor, not the page's.
     */
    public void setScalingFactor(float scalingFactor, float pageScalingFactor, Rect viewportWhenScaled, boolean forcePropagation)
    {
        if (_scaleContentToFit)
        {
            setInitialScale(Math.round(scalingFactor * 100));
        }
    }

    // ------------------------------------------------------------------------------------------
    // Gesture hand-off
    // ------------------------------------------------------------------------------------------

    /**
     * Keeps the latest down and up events for the viewer to replay, and
     * keeps the rest of a gesture from the page once the viewer has taken it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        _latestX = event.getRawX();
        _latestY = event.getRawY();

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                _gestureTarget = GestureTarget.UNKNOWN;
                _downReturned = false;
                _latestDownEvent = replace(_latestDownEvent, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _latestUpEvent = replace(_latestUpEvent, event);
                break;
        }

        if (_gestureTarget == GestureTarget.CENTRAL)
        {
            return false;
        }

        // On API 15 the page answers a touchstart only after the down has gone through; until
        // then the down stays with the page.
        return consumeTouchEvent(event) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && !_downReturned);
    }

    private static MotionEvent replace(MotionEvent kept, MotionEvent event)
    {
        if (kept != null)
        {
            kept.recycle();
        }
        return MotionEvent.obtain(event);
    }

    /**
     * Hands the event to the page itself.
     */
    boolean consumeTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    /**
     * Returns the kept down event and forgets it; the caller recycles it.
     */
    MotionEvent retrieveLatestDownEventForConsumption()
    {
        MotionEvent event = _latestDownEvent;
        _latestDownEvent = null;
        return event;
    }

    MotionEvent retrieveLatestUpEventForConsumption()
    {
        MotionEvent event = _latestUpEvent;
        _latestUpEvent = null;
        return event;
    }

    float getLatestX()
    {
        return _latestX;
    }

    float getLatestY()
    {
        return _latestY;
    }

    GestureTarget getGestureTarget()
    {
        return _gestureTarget;
    }

    void setGestureTarget(GestureTarget target)
    {
        _gestureTarget = target;
    }

    void setDownReturned(boolean downReturned)
    {
        _downReturned = downReturned;
    }

    /**
     * Whether the page is wider than the view, so it can scroll sideways.
     */
    boolean isOffsetX()
    {
        return computeHorizontalScrollRange() > computeHorizontalScrollExtent();
    }

    boolean isOffsetY()
    {
        return computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    @Override
    public OnGestureListener getOnGestureListener()
    {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
    {
        return _gestureListener;
    }

    // ------------------------------------------------------------------------------------------
    // IContent
    // ------------------------------------------------------------------------------------------

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        setLayerType(layerType, null);
        return true;
    }

    /**
     * The page's memory is the web engine's own, not the viewer's bitmaps.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        return 0;
    }
}
