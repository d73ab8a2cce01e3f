/*
 * Shows one Asset as a bitmap drawn by an AbstractRenderer. The bitmap is loaded and unloaded as a
 * ContentLifecycleDelegate reports the view moving through IN_VIEW, NEAR, FAR, OUTSIDE and
 * EXIT_FAR. Lifecycle callbacks set _shouldRenderAsset and then call loadContent or
 * unloadInternal. loadContent either renders synchronously or starts renderAsync, and every result
 * reaches postBitmap on the main thread, which stores it in _postedBitmap and invalidates. onDraw
 * then moves that bitmap into _canvasBitmap and draws it, either at the bitmap's own viewport for
 * viewport-scalable renderers or stretched to the view. setScalingFactor and setViewportWhenScaled
 * track zoom and viewport, and they schedule re-renders through postLoadContent and
 * _loadAndUnloadRunnable.
 */
package com.prilano.marketing.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.delegates.ContentLifecycleDelegate;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.PdfAsset;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.UiUtils;
import com.prilano.marketing.utils.concurrent.CalledFromWrongThreadException;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

public class AssetView
        extends View
        implements IContent, IScalableContent, OnImmediateScreenChangeListener {
    /**
     * Filled by the application graph's inject call at the start of the constructor, which then
     * reads _folioViewModel and _bitmapUtils, so injection must come before those reads.
     */
    @Inject
    MemoryManager _memoryManager;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    BitmapUtils _bitmapUtils;
    @Inject
    FolioViewModel _folioViewModel;

    /**
     * Viewport last passed to setScalingFactor or setViewportWhenScaled, set empty when null was
     * passed; postBitmap compares it with the rendered bitmap's viewport to decide whether another
     * render is needed.
     */
    protected final Rect _currentViewport = new Rect();

    protected final Asset _asset;
    protected final AbstractRenderer _renderer;
    protected final LoadPriority.ContentType _contentType;

    /**
     * Fixed at construction; getMemoryEstimate returns it or 0 depending on lifecycle state and
     * content type.
     */
    private final int _memoryEstimate;

    /**
     * Pending async render. postBitmap and cancelAndReset set it to null, and loadContent starts a
     * new async render only when it is null or done.
     */
    private ListenableFuture<RefCountedBitmap> _future = null;

    /**
     * Bitmap handoff: postBitmap fills _postedBitmap, and onDraw moves it into _canvasBitmap. Each
     * is released when replaced or in cancelAndReset, so this view holds one reference to each
     * bitmap it keeps.
     */
    protected RefCountedBitmap _postedBitmap = null;
    protected RefCountedBitmap _canvasBitmap = null;

    /**
     * _scalingFactor tracks the current (possibly mid-gesture) scale and _anchorScalingFactor the
     * anchor scale; both are multiplied by _scalingFactorAdjuster.
     */
    protected float _scalingFactor = 1.0f, _scalingFactorAdjuster = 1.0f, _anchorScalingFactor = 1.0f;
    /**
     * True from a scale gesture's first setScalingFactor call until the call with scalingEnded;
     * while it is true, setViewportWhenScaled never schedules a load.
     */
    private boolean _scaleActive = false;
    /**
     * Set by postBitmap and cleared by cancelAndReset and postLoadContent; while it is true,
     * loadContent returns at once.
     */
    protected boolean _isBitmapRendered = false;

    /**
     * Reused destination rectangle so onDraw does not allocate a Rect on every frame.
     */
    protected final Rect _canvasBitmapRect = new Rect();

    protected final ContentLifecycleDelegate _lifecycleDelegate;

    /**
     * Read by _loadAndUnloadRunnable when it runs, not when it is posted, so a delayed run loads
     * or unloads according to the latest lifecycle callback.
     */
    private boolean _shouldRenderAsset = false;

    /**
     * False from the moment postLoadContent posts the runnable until the runnable finishes; while
     * it is false, non-reprioritized posts are skipped, so delayed loads do not stack up.
     */
    private boolean _loadRunnableCompleted = true;

    private final Runnable _loadAndUnloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (_shouldRenderAsset) {
                    AssetView.this.loadContent(ThreadPreference.BACKGROUND);
                }
                else {
                    AssetView.this.cancelAndReset();
                }
            }
            finally {
                // Resetting in finally means a throwing load or reset still lets
                // postLoadContent(false) post again later.
                _loadRunnableCompleted = true;
            }
        }
    };

    public enum ThreadPreference {
        MAIN, BACKGROUND
    }

    public AssetView(Context context,
            Asset asset,
            AbstractRenderer renderer,
            LoadPriority.ContentType contentType,
            SignalFactory signalFactory) {
        super(context);

        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

        // Asset and size must be present because the memory estimate below reads asset.size.width
        // and height.
        if (renderer == null) {
            throw new IllegalArgumentException("Renderer is null");
        }
        if (asset == null) {
            throw new IllegalArgumentException("Asset is null");
        }
        if (asset.size == null) {
            throw new IllegalArgumentException("Asset size is null");
        }
        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;

        // PDF assets are estimated at the current folio anchor scale; for example, a 1000x800
        // PdfAsset at anchor scale 2.0 is estimated as a 2000x1600 pixel bitmap.
        float displayDensity = 1.0f;
        if (_asset instanceof PdfAsset) {
            displayDensity = _folioViewModel.getCurrentFolioAnchorScale();
        }
        // Only PDF assets of type TILE_FOREGROUND use RGB_565; every other case uses ARGB_8888,
        // and here the config feeds only the estimate.
        Bitmap.Config config =
                _asset instanceof PdfAsset && contentType == LoadPriority.ContentType.TILE_FOREGROUND ?
                        Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;

        _memoryEstimate = _bitmapUtils.getEstimatedBitmapSizeInBytes(
                Math.round(_asset.size.width * displayDensity),
                Math.round(_asset.size.height * displayDensity), config);

        // Each override first calls super and then removes any queued _loadAndUnloadRunnable, so
        // an older queued decision cannot run after the newer one made here.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onNear(int height, WindowLocation windowLocation) {
                super.onNear(height, windowLocation);
                // NEAR priority carries the height argument, whereas IN_VIEW always uses 0.
                _renderer.setLoadPriority(new LoadPriority(
                        contentType, IContentLifecycle.LifecycleState.NEAR, height));
                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _shouldRenderAsset = true;
                loadContent(ThreadPreference.BACKGROUND);
            }

            @Override
            public void onInView() {
                super.onInView();
                _renderer.setLoadPriority(new LoadPriority(
                        contentType, IContentLifecycle.LifecycleState.IN_VIEW, 0));
                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _shouldRenderAsset = true;
                loadContent(ThreadPreference.BACKGROUND);
            }

            @Override
            public void onFar(int height, WindowLocation windowLocation) {
                super.onFar(height, windowLocation);
                // In FAR, background overlays and tiles stay loaded at FAR priority, and every
                // other content type unloads.
                switch (contentType) {
                    case OVERLAY_BACKGROUND:
                    case TILE_BACKGROUND:
                        _renderer.setLoadPriority(new LoadPriority(contentType,
                                IContentLifecycle.LifecycleState.FAR, height));
                        _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                        _shouldRenderAsset = true;
                        loadContent(ThreadPreference.BACKGROUND);
                        break;
                    default:
                        _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                        _shouldRenderAsset = false;
                        unloadInternal();
                        break;
                }
            }

            @Override
            public void onOutside() {
                super.onOutside();
                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _shouldRenderAsset = false;
                unloadInternal();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _shouldRenderAsset = false;
                unloadInternal();
            }
        };
        // The view starts as its own visibility blocker; setReadyState removes it only once a
        // bitmap reaches ReadyState FULL.
        _lifecycleDelegate.addVisibilityBlocker(this);
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public void onImmediateScreenEnter() {
        // Only background content types render synchronously on entry, so they appear at once;
        // other types rely on the async loads from lifecycle callbacks.
        switch (_contentType) {
            case OVERLAY_BACKGROUND:
            case TILE_BACKGROUND:
                loadContent(ThreadPreference.MAIN);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing; unloading happens through the lifecycle delegate's callbacks.
     */
    @Override
    public void onImmediateScreenExit() {
    }

    /**
     * Must run on the main thread, because it and the runnable share unsynchronized fields. A
     * reprioritized call cancels any pending render and posts the runnable with no delay, even if
     * one is already queued. A non-reprioritized call posts with a 500 ms delay, and only after
     * the previous post has completed.
     */
    private void postLoadContent(boolean reprioritize) {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must call on main thread. Variables not protected");
        }

        if (reprioritize) {
            _isBitmapRendered = false;
            _loadRunnableCompleted = false;
            if (_future != null) {
                _future.cancel(true);
            }
            _threadUtils.postOnUiThread(_loadAndUnloadRunnable, 0, true);
        }
        else if (_loadRunnableCompleted) {
            _loadRunnableCompleted = false;

            _isBitmapRendered = false;
            _threadUtils.postOnUiThread(_loadAndUnloadRunnable, 500, true);
        }
    }

    /**
     * Returns early if a bitmap is already rendered, or if the renderer is viewport-scalable and
     * not zoomed. For example, a scalable renderer at factor 2.0 with anchor 1.0 proceeds, while
     * one at 1.0 with anchor 1.0 returns, as at construction.
     */
    private void loadContent(ThreadPreference thread) {
        if (_isBitmapRendered || (_renderer.isViewportScalable() &&
                _scalingFactor == _anchorScalingFactor)) {
            return;
        }

        // MAIN cancels any async render, renders synchronously and posts the result. On
        // interruption, execution failure or OutOfMemoryError it resets, and OOM is also reported
        // to the MemoryManager.
        if (thread == ThreadPreference.MAIN) {
            DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent render()",
                    SystemClock.uptimeMillis(), this.hashCode());

            // Cancel async rendering if necessary.
            if (_future != null) {
                _future.cancel(true);
            }
            try {
                DpsLog.d(DpsLogCategory.FOLIO_VIEW,
                        "Rendering on ui thread: %s : %d : %s  : %s",
                        getClass().getSimpleName(), this.hashCode(), _contentType, _asset.uri);
                postBitmap(_renderer.render());
            }
            catch (InterruptedException e) {
                DpsLog.e(DpsLogCategory.FOLIO_VIEW,
                        e,
                        "Interrupted while synchronously displaying poster!");
                cancelAndReset();
            }
            catch (ExecutionException e) {
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, e,
                        "Exception thrown while synchronously displaying poster!");
                cancelAndReset();
            }
            catch (OutOfMemoryError e) {
                DpsLog.w(DpsLogCategory.MEMORY,
                        "OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
                        thread, _lifecycleDelegate.getLifecycleState(), _asset.uri);
                cancelAndReset();
                _memoryManager.onOutOfMemory(_asset, _lifecycleDelegate.getLifecycleState());
            }
        }
        else {
            DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent renderAsync() %s",
                    SystemClock.uptimeMillis(), this.hashCode(), _asset.uri);

            // BACKGROUND leaves an in-flight render to finish rather than restarting it, and
            // starts nothing once the view is OUTSIDE.
            if ((_future == null || _future.isDone()) &&
                    _lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.OUTSIDE) {
                _future = _renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
                    @Override
                    public void onFailure(Throwable t) {
                        // No reset happens here; the failed future reports isDone, so a later
                        // loadContent can start a fresh render.
                        if (t instanceof OutOfMemoryError) {
                            DpsLog.w(DpsLogCategory.MEMORY,
                                    "OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
                                    thread, _lifecycleDelegate.getLifecycleState(), _asset.uri);
                            _memoryManager.onOutOfMemory(_asset, _lifecycleDelegate.getLifecycleState());
                        }
                        else if (t instanceof CancellationException) {
                            // Cancelled renders are expected; nothing to log.
                        }
                        else {
                            DpsLog.w(DpsLogCategory.FOLIO_VIEW,
                                    t,
                                    "Failed to render Asset, lifecycle state: %s, Asset: %s",
                                    _lifecycleDelegate.getLifecycleState(), _asset.uri);
                        }
                    }

                    @Override
                    public void onSuccess(RefCountedBitmap result) {
                        // May run off the main thread; postBitmap reposts itself to the main
                        // thread when needed.
                        postBitmap(result);
                    }
                });
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        return false;
    }

    /**
     * IN_VIEW always counts the full estimate. NEAR counts it for every type except
     * OVERLAY_VIEWPORT and TILE_VIEWPORT. FAR counts it only for the two background types, and
     * OUTSIDE and EXIT_FAR count 0. For example, TILE_VIEWPORT in NEAR gives 0, while
     * TILE_BACKGROUND in FAR gives the full estimate.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        int estimate = 0;
        switch (state) {
            case IN_VIEW:
                estimate = _memoryEstimate;
                break;
            case NEAR:
                switch (_contentType) {
                    case OVERLAY_VIEWPORT:
                    case TILE_VIEWPORT:
                        break;
                    default:
                        estimate = _memoryEstimate;
                        break;
                }
                break;
            case FAR:
                switch (_contentType) {
                    case OVERLAY_BACKGROUND:
                    case TILE_BACKGROUND:
                        estimate = _memoryEstimate;
                        break;
                }
                break;
            case OUTSIDE:
                break;
            case EXIT_FAR:
                break;
            default:
                throw new IllegalArgumentException("Unhandled state: " + state);
        }
        return estimate;
    }

    /**
     * Updates the anchor and current scaling factors and, for scalable renderers, the viewport.
     * @param anchorScaleFactor
     * @param current
     * @param viewport
     * @param scalingEnded
     */
    @Override
    public void setScalingFactor(float anchorScaleFactor, float current, Rect viewport, boolean scalingEnded) {
        // Both factors are multiplied by the adjuster before storing; with adjuster 1.0, anchor
        // 1.0 and current 2.5, _anchorScalingFactor becomes 1.0 and _scalingFactor becomes 2.5.
        current *= _scalingFactorAdjuster;
        anchorScaleFactor *= _scalingFactorAdjuster;
        _anchorScalingFactor = anchorScaleFactor;

        _scaleActive = !scalingEnded;

        // A non-scalable renderer gets the anchor factor for both arguments, so it keeps rendering
        // at anchor scale during gestures, and the viewport is ignored.
        if (!_renderer.isViewportScalable()) {
            _scalingFactor = current;
            _renderer.setScalingFactor(_anchorScalingFactor, _anchorScalingFactor);
        }
        else {
            if (current <= 0f)
                throw new IllegalArgumentException("Scaling factor must be greater than 0");

            // The renderer is told only when the factor actually changes.
            if (current != _scalingFactor) {
                _scalingFactor = current;
                _renderer.setScalingFactor(_anchorScalingFactor, _scalingFactor);
            }

            // Rect.equals(null) is false, so a null viewport always takes this branch:
            // _currentViewport is emptied and null reaches the renderer.
            if (!_currentViewport.equals(viewport)) {
                if (viewport != null) {
                    _currentViewport.set(viewport);
                }
                else {
                    _currentViewport.setEmpty();
                }
                _renderer.setViewport(viewport);
            }

            // At gesture end, every render and bitmap is dropped first. Back at anchor scale the
            // view blocks visibility again, since loadContent would not render there. Otherwise it
            // starts a reprioritized load if the viewport overlaps the view and the state is
            // IN_VIEW.
            if (scalingEnded) {
                //stop any renders that aren't related
                cancelAndReset();

                if (_scalingFactor == _anchorScalingFactor) {
                    _lifecycleDelegate.addVisibilityBlocker(this);
                }
                else if (isRelativeRectInViewBounds(viewport) && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
                    /*
                    Still zoomed in and the tile is in the visible viewport: start image loading.
                     */
                    postLoadContent(true);
                }
            }
        }
    }

    /**
     * Ignored for non-scalable renderers. A manual call with an unchanged viewport is skipped, but
     * a non-manual call is always processed. While a render is pending, only _currentViewport is
     * updated, and postBitmap notices the mismatch afterwards and re-renders. A non-manual call
     * loads immediately, and a manual call loads after the 500 ms delay.
     */
    @Override
    public void setViewportWhenScaled(Rect viewport, boolean manual) {
        if (!_renderer.isViewportScalable()) {
            return;
        }

        if (!manual || !_currentViewport.equals(viewport)) {
            if (viewport != null) {
                _currentViewport.set(viewport);
            }
            else {
                _currentViewport.setEmpty();
            }
            if (_future == null || _future.isDone()) {
                _renderer.setViewport(viewport);
                if (!_scaleActive &&
                        _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW &&
                        isRelativeRectInViewBounds(viewport)) {
                    postLoadContent(!manual);
                }
                else {
                    cancelAndReset();
                }
            }
        }
    }

    /**
     * Hops to the main thread when needed. Reposting the same bitmap only restores FULL, and a
     * null bitmap only sets the rendered flag and clears _future without changing ready state. A
     * new bitmap replaces and releases any posted bitmap that was not yet drawn.
     */
    private void postBitmap(final RefCountedBitmap bitmap) {
        if (!_threadUtils.isMainThread()) {
            // We're on a background thread. Repost this call on the main thread.
            _threadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postBitmap(bitmap);
                }
            }, 0, false);
        }
        else {
            DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.postBitmap",
                    SystemClock.uptimeMillis(), this.hashCode());

            _isBitmapRendered = true;
            _future = null;

            if (_postedBitmap == bitmap) {
                setReadyState(IContentLifecycle.ReadyState.FULL);
            }
            else if (bitmap != null) {
                if (_postedBitmap != null) {
                    _postedBitmap.release();
                    _postedBitmap = null;
                }

                _postedBitmap = bitmap;
                setReadyState(IContentLifecycle.ReadyState.FULL);
                UiUtils.postInvalidateWithCompatibility(this);

                // Check to see if the renderer viewport matches the currently set viewport on this View.
                boolean rendererViewportIsEmpty = _renderer.getViewport() == null || _renderer.getViewport().isEmpty();
                boolean viewportIsEmpty = _currentViewport == null || _currentViewport.isEmpty();

                // If the view's viewport moved while this bitmap rendered, for example from left
                // 10 to left 20, the renderer gets the current viewport and a delayed load is
                // scheduled.
                if (_renderer.isViewportScalable() &&
                        !rendererViewportIsEmpty &&
                        !viewportIsEmpty &&
                                !equalRectWithinThreshold(_currentViewport, bitmap.getViewport())) {

                    _renderer.setViewport(_currentViewport);

                    // Set the viewport here, silently to avoid a pile on of renders
                    postLoadContent(false);
                }
            }
        }
    }

    /**
     * Overlap test against the view's own bounds from 0 to width and height; null or empty gives
     * false. With a 100x100 view, (-50,-50,10,10) overlaps, but (100,0,150,50) does not, since
     * left 100 is not below 100.
     */
    protected boolean isRelativeRectInViewBounds(Rect relativeRectBounds) {
        return !(relativeRectBounds == null || relativeRectBounds.isEmpty())
                && relativeRectBounds.right > 0
                && relativeRectBounds.bottom > 0
                && relativeRectBounds.left < getWidth()
                && relativeRectBounds.top < getHeight();
    }

    /**
     * Clears the rendered flag and sets ReadyState NONE, which blocks visibility. It then cancels
     * the future and the renderer and releases both bitmaps. Toggling visibility after releasing
     * the canvas bitmap makes the View redraw, so onDraw finds no bitmap and clears the canvas.
     */
    private void cancelAndReset() {
        _isBitmapRendered = false;
        setReadyState(IContentLifecycle.ReadyState.NONE);
        if (_future != null) {
            _future.cancel(true);
            _future = null;
        }
        _renderer.cancel();
        if (_postedBitmap != null) {
            _postedBitmap.release();
            _postedBitmap = null;
        }
        if (_canvasBitmap != null) {
            _canvasBitmap.release();
            _canvasBitmap = null;
            setBackgroundColor(Color.TRANSPARENT);
            if (getVisibility() == VISIBLE) {
                setVisibility(INVISIBLE);
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Used when lifecycle callbacks leave the loaded states; the renderer is unloaded only after
     * its renders are cancelled.
     */
    private void unloadInternal() {
        cancelAndReset();
        _renderer.unload();
    }

    /**
     * FULL removes this view as a visibility blocker, and any other state adds it back.
     */
    private void setReadyState(IContentLifecycle.ReadyState readyState) {
        _lifecycleDelegate.setReadyState(readyState);
        if(readyState == IContentLifecycle.ReadyState.FULL) {
            _lifecycleDelegate.removeVisibilityBlocker(this);
        }
        else {
            _lifecycleDelegate.addVisibilityBlocker(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - " + _asset.uri;
    }

    /**
     * Used to verify if 2 rectangles are close together in size and location within a threshold.
     */
    private boolean equalRectWithinThreshold(Rect currentViewport, Rect bitmapViewport) {
        // Left, top, width and height must each differ by less than 3 px; lefts 10 and 12 pass,
        // while 10 and 13 fail.
        int threshold = 3;
        return  Math.abs(currentViewport.left - bitmapViewport.left ) < threshold
                && Math.abs(currentViewport.top - bitmapViewport.top) < threshold
                && Math.abs(currentViewport.width() - bitmapViewport.width()) < threshold
                && Math.abs(currentViewport.height() - bitmapViewport.height()) < threshold;
    }

    /**
     * Takes ownership of the newest posted bitmap and releases the previous canvas bitmap. With a
     * scalable renderer and a bitmap viewport, it draws into that viewport only when the bitmap's
     * scaling factor exactly equals _scalingFactor, so a mid-gesture mismatch draws nothing.
     * Otherwise the whole bitmap is stretched to the view's width and height.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (_postedBitmap != null) {
            if (_canvasBitmap != null) {
                _canvasBitmap.release();
                _canvasBitmap = null;
            }
            _canvasBitmap = _postedBitmap;
            _postedBitmap = null;
        }

        if (_canvasBitmap == null || _canvasBitmap.getBitmap() == null) {
            canvas.drawColor(Color.TRANSPARENT);
            DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                    "AssetView.onDraw() - null bitmap, clearing canvas - asset: %s",
                    _asset.uri);

            return;
        }

        if (_renderer.isViewportScalable() && _canvasBitmap.getViewport() != null) {
            if (_canvasBitmap.getScalingFactor() == _scalingFactor) {
                canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmap.getViewport(), null);
                DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                        "AssetView.onDraw() - viewport: %s - asset: %s",
                        _canvasBitmap.getViewport(), _asset.uri);
            }
            else {
                canvas.drawColor(Color.TRANSPARENT);
                DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                        "AssetView.onDraw() - scaling factor mismatch, clearing viewport canvas - asset: %s",
                        _asset.uri);
            }
        }
        else {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            _canvasBitmapRect.set(0, 0, viewWidth, viewHeight);
            canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
            DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                    "AssetView.onDraw() - draw to view dimensions: %s - asset: %s",
                    _canvasBitmapRect, _asset.uri);
        }
    }
}
