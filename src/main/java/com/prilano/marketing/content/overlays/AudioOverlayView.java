/*
 * Draws an audio overlay as a bitmap picked from play or pause image lists according to playback
 * progress, and toggles play and pause on a confirmed single tap. Progress reports from the shared
 * AudioPlayable choose an asset. A background runnable decodes it, and onDraw swaps the decoded
 * bitmap in, handing the previous one back to the next decode. The asset and bitmap fields are
 * shared between the UI thread, the executor thread and the progress callback, and every access to
 * them runs under _swapLock. The lifecycle delegate turns progress updates on in view or near and
 * off when far or outside, and turning them off recycles the held bitmaps.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.prilano.marketing.analytics.overlays.ITrackableOverlay;
import com.prilano.marketing.analytics.overlays.OverlayTracker;
import com.prilano.marketing.content.IPlayableContent;
import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.content.delegates.IPlayable;
import com.prilano.marketing.content.overlays.binding.IOverlayActionTarget;
import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.AudioOverlay;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.OverlayAction;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.folioview.gesture.HasOnDoubleTapListener;
import com.prilano.marketing.folioview.gesture.HasOnGestureListener;
import com.prilano.marketing.folioview.gesture.OnGestureListener;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.MediaUtils;
import com.prilano.marketing.utils.UiUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.List;

public class AudioOverlayView extends View implements ITrackableOverlay, IPlayableContent, IOverlayView,
        IOverlayActionTarget, HasOnDoubleTapListener, HasOnGestureListener {
    /**
     * Image sequences for the chosen orientation: pause assets are shown while audio plays past
     * zero progress, play assets otherwise; either list may be null or empty.
     */
    private final List<Asset> _pauseAssets;
    private final List<Asset> _playAssets;
    private final ThreadUtils _threadUtils;
    private final com.prilano.marketing.image.BitmapFactory _bitmapFactory;
    private final BackgroundExecutor _executor;

    /**
     * Bytes expected while IN_VIEW or NEAR, fixed in the constructor from the first pause asset;
     * zero when there is no pause asset or it has no size.
     */
    private final int _memoryEstimate;

    private final OverlayLifecycleDelegate _lifecycle;
    private final OnGestureListener.SimpleOnGestureListener _gestureListener;

    private final Article _article;
    private final AudioOverlay _overlay;

    // bitmap state is only accessed from the UI thread or must be synced
    private BitmapFactory.Options _currentOptions = null;
    /**
     * _currentOptions, just above, holds the bitmap on screen in its inBitmap, and this is the
     * asset it was decoded from; both are dropped and the bitmap recycled when progress updates
     * are disabled.
     */
    private Asset _currentAsset = null;
    /**
     * Holds a decoded bitmap not yet drawn, while _nextAsset below is the asset requested from the
     * decoder, set before decoding starts and cleared once onDraw promotes the result.
     */
    private BitmapFactory.Options _nextOptions = null;
    private Asset _nextAsset = null;
    /**
     * Options of the bitmap shown before the last swap, handed to the next decode as its
     * swapOptions and cleared when taken so only one decode receives them.
     */
    private BitmapFactory.Options _swapOptions = null;
    private final Object _swapLock = new Object();
    /**
     * Destination rectangle reused by every onDraw call rather than allocated per frame.
     */
    private final Rect _canvasRect = new Rect();

    /**
     * Latest progress values that arrived while a decode or an undrawn bitmap was pending; one
     * object is overwritten by each later report and replayed by onDraw after the swap.
     */
    private PendingProgressUpdate _pendingProgressUpdate = null;

    /**
     * Reused from the MediaPlaybackManager when it already holds this article's overlay, otherwise
     * created in the constructor; never null once construction finishes.
     */
    private AudioPlayable _audioPlayable = null;
    /**
     * True between enableProgressUpdates(true) and enableProgressUpdates(false); a finished decode
     * is published only while it is true.
     */
    private boolean _progressUpdatesEnabled = false;

    private class PendingProgressUpdate {
        public boolean isPlaying;
        public int currentProgress;
        public int maxProgress;
    }

    private final AudioPlayable.ProgressListener _progressListener = new AudioPlayable.ProgressListener() {
        @Override
        public void onProgress(boolean isPlaying, int currentProgress, int maxProgress) {
            synchronized (_swapLock) {
                // While a decode is in flight or its result waits for onDraw, only the newest
                // values are stored, so at most one asset is requested at a time; onDraw feeds
                // them back in after the swap.
                if (_nextAsset != null || _nextOptions != null) {
                    if (_pendingProgressUpdate == null) {
                        _pendingProgressUpdate = new PendingProgressUpdate();
                    }
                    _pendingProgressUpdate.isPlaying = isPlaying;
                    _pendingProgressUpdate.currentProgress = currentProgress;
                    _pendingProgressUpdate.maxProgress = maxProgress;
                } else {
                    _pendingProgressUpdate = null;
                    // Playing with progress above zero shows a pause asset; paused, reset, or
                    // still at zero shows a play asset.
                    final List<Asset> assets = isPlaying && currentProgress != 0 ? _pauseAssets : _playAssets;
                    if (assets != null && !assets.isEmpty()) {
                        // do math to determine the new asset based on the provided ints
                        final float assetProgress =
                                maxProgress <= 0 ? 0 : ((float) currentProgress / (float) maxProgress);
                        // The progress fraction becomes an index clamped to the list: 30/120 with
                        // four assets gives 0.25 * 4 = 1, index 1; 120/120 gives 4, clamped to 3;
                        // maxProgress 0 gives index 0.
                        final Asset next = assets.get(Math
                                .max(0, Math.min((int) (assetProgress * assets.size()), assets.size() - 1)));

                        // Identity comparison skips the asset already on screen, so progress that
                        // stays within one slot starts no decode.
                        if (next != null && next != _nextAsset && next != _currentAsset) {
                            _nextAsset = next;

                            // The runnable reads _nextAsset itself under the lock, so queuing the
                            // shared instance is enough.
                            _executor.execute(_decodeRunnable);
                            DpsLog.v(DpsLogCategory.AUDIO,
                                    "Updating progress asset. isPlaying=%b, progress=%d/%d, nextAsset=%s",
                                    isPlaying, currentProgress, maxProgress, _nextAsset.uri);
                        }
                    }
                }
            }
        }
    };

    /**
     * Decodes whatever _nextAsset holds when it runs; run is synchronized on the runnable, so
     * decodes queued back to back run one at a time.
     */
    private final Runnable _decodeRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            final Asset asset;
            final BitmapFactory.Options swapOptions;
            synchronized (_swapLock) {
                asset = _nextAsset;
                // Nothing is requested, for example after progress updates were disabled, so there
                // is no work.
                if (asset == null) {
                    return;
                }
                // Taking and clearing _swapOptions together hands the previously shown bitmap's
                // options to this decode alone.
                swapOptions = _swapOptions;
                _swapOptions = null;
            }

            // Decode on the background thread without using the bitmap pool.
            final BitmapFactory.Options options =
                    _bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, _lifecycle.getLifecycleState(),
                            asset, swapOptions);

            // If updates were disabled during the decode nothing will draw the result, so its
            // bitmap is recycled instead of published.
            synchronized (_swapLock) {
                if (_progressUpdatesEnabled) {
                    _nextOptions = options;
                    // Invalidates from this background thread; the swap itself happens in onDraw
                    // on the UI thread.
                    UiUtils.postInvalidateWithCompatibility(AudioOverlayView.this);
                } else if (options.inBitmap != null) {
                    options.inBitmap.recycle();
                }
            }
        }
    };

    public AudioOverlayView(final Context context, final Article article, final AudioOverlay overlay,
            final Orientation orientation, final OverlayBindingActionService overlayBindingActionService,
            final BackgroundExecutor executor, final ActivityLifecycleService activityLifecycleService,
            final ThreadUtils threadUtils, final MediaUtils mediaUtils,
            final MediaPlaybackManager mediaPlaybackManager,
            final com.prilano.marketing.image.BitmapFactory bitmapFactory, final BitmapUtils bitmapUtils,
            final SignalFactory signalFactory) {
        super(context);

        _article = article;
        _overlay = overlay;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;

        _executor = executor;

        setContentDescription(_overlay.contentDescriptionForAutomation);

        // Each orientation has its own asset lists; any other value throws
        // IllegalArgumentException.
        switch (orientation) {
            case PORTRAIT:
                _playAssets = _overlay.portraitPlayAssets;
                _pauseAssets = _overlay.portraitPauseAssets;
                break;
            case LANDSCAPE:
                _playAssets = _overlay.landscapePlayAssets;
                _pauseAssets = _overlay.landscapePauseAssets;
                break;
            default:
                throw new IllegalArgumentException(
                        "Unsupported orientation " + orientation + " for overlay " + _overlay.id);
        }

        if (_pauseAssets == null || _pauseAssets.isEmpty()) {
            _memoryEstimate = 0;
        } else {
            // use the first pause asset to estimate the memory use
            final Dimension size = _pauseAssets.get(0).size;
            if (size == null) {
                _memoryEstimate = 0;
            } else {
                // At most two bitmaps are counted, the one on screen and the next one: three pause
                // assets of B bytes each give 2B, a single asset gives B.
                final int numAssetsLoaded = Math.min(_pauseAssets.size(), 2);
                final int bytesPerBitmap = bitmapUtils.getEstimatedBitmapSizeInBytes(size.width, size.height);
                _memoryEstimate = numAssetsLoaded * bytesPerBitmap;
            }
        }

        // if there was already an audio overlay in progress in the background
        // player, use it.
        if (_overlay.continuePlayingInBackground) {
            // Reuse the background playable only when both article id and overlay id match, so
            // playback state and progress carry over to this view.
            final AudioPlayable backgroundAudio = mediaPlaybackManager.getBackgroundAudioPlayable();
            if (backgroundAudio != null && backgroundAudio.getArticle().getId().equals(_article.getId())
                    && backgroundAudio.getAudioOverlay().id.equals(_overlay.id)) {
                _audioPlayable = backgroundAudio;
            }
        } else {
            // Otherwise reuse the focused content only if it is an AudioPlayable for this same
            // article and overlay.
            final IPlayableContent content = mediaPlaybackManager.getFocusContent();
            if (content instanceof AudioPlayable && ((AudioPlayable) content).getArticle().getId()
                    .equals(_article.getId()) && ((AudioPlayable) content).getAudioOverlay().id
                    .equals(_overlay.id)) {
                _audioPlayable = (AudioPlayable) content;
            }
        }

        // always make sure _audioPlayable is created
        if (_audioPlayable == null) {
            // A fresh playable gets its own tracker and the count of pause assets, zero when that
            // list is null.
            final OverlayTracker tracker = new OverlayTracker(overlay, article, OverlayType.AUDIO);
            _audioPlayable =
                    new AudioPlayable(_article, _overlay, _pauseAssets == null ? 0 : _pauseAssets.size(), tracker,
                            threadUtils, mediaUtils, mediaPlaybackManager);
        }

        // Callbacks toggle progress updates: IN_VIEW and NEAR enable them, FAR, OUTSIDE and
        // exit-far disable them, matching the states in which getMemoryEstimate reports memory.
        _lifecycle =
                new OverlayLifecycleDelegate(this, overlayBindingActionService, _overlay.autoStart,
                        _overlay.autoStartDelay, executor, activityLifecycleService, signalFactory) {
                    @Override
                    public void onInView() {
                        super.onInView();
                        enableProgressUpdates(true);
                    }

                    @Override
                    public void onNear(final int direction, final WindowLocation location) {
                        super.onNear(direction, location);
                        enableProgressUpdates(true);
                    }

                    @Override
                    public void onFar(final int direction, final WindowLocation location) {
                        super.onFar(direction, location);
                        enableProgressUpdates(false);
                    }

                    @Override
                    public void onOutside() {
                        super.onOutside();
                        enableProgressUpdates(false);
                    }

                    @Override
                    public void onExitFar() {
                        super.onExitFar();
                        enableProgressUpdates(false);
                    }

                    @Override
                    public void onUnfocus() {
                        super.onUnfocus();

                        // Audio not meant to continue in the background is reset and its player
                        // released when the overlay loses focus.
                        if (!_overlay.continuePlayingInBackground) {
                            _audioPlayable.getPlayDelegate().reset();
                            _audioPlayable.getPlayDelegate().release();
                        }
                    }

                    @Override
                    public void onAutoStart() {
                        super.onAutoStart();

                        // we base auto-start behaviour on the first progress value of the audio we're reusing. If
                        // it's
                        // more than 0, that means that this is an audio overlay that is re-entering view with audio
                        // continuing, so don't auto-start
                        if (_audioPlayable.getProgress() > 0) {
                            return;
                        }

                        // Tracking and play always run on the UI thread, posted there when
                        // auto-start arrives on another thread.
                        if (!_threadUtils.isMainThread()) {
                            _threadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    _audioPlayable.getTracker().trackStart(true);
                                    _audioPlayable.getPlayDelegate().play();
                                }
                            }, 0, false);
                        } else {
                            _audioPlayable.getTracker().trackStart(true);
                            _audioPlayable.getPlayDelegate().play();
                        }
                    }

                    // Reports FULL readiness in every state.
                    @Override
                    public IContentLifecycle.ReadyState getReadyState() {
                        return IContentLifecycle.ReadyState.FULL;
                    }

                    // Refusing here also turns the blocker added by enableProgressUpdates(false)
                    // into a no-op while audio plays.
                    @Override
                    public boolean addVisibilityBlocker(final Object blocker) {
                        // if the audio is playing, don't allow the overlay to get 'blocked'
                        if (_audioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING) {
                            return false;
                        }

                        return super.addVisibilityBlocker(blocker);
                    }
                };

        // Taps count only in IN_VIEW; onDown reports the touch as handled only in that state.
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent event) {
                return _lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent event) {
                if (_lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
                    // Manual start is recorded first; then a paused or reset player plays, a
                    // playing one pauses, and any other state throws IllegalStateException.
                    _lifecycle.manuallyStart();
                    final IPlayable delegate = _audioPlayable.getPlayDelegate();
                    switch (delegate.getPlayState()) {
                        case PAUSED:
                        case RESET:
                            DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: playing audio overlay %s",
                                    _overlay.id);
                            delegate.play();
                            break;
                        case PLAYING:
                            DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: pausing audio overlay %s",
                                    _overlay.id);
                            delegate.pause();
                            break;
                        default:
                            throw new IllegalStateException("Unhandled play state: " + delegate.getPlayState());
                    }

                    return true;
                }

                return false;
            }
        };
    }

    /**
     * Ignores the requested layer type and reports false.
     */
    @Override
    public boolean setLayerType(final int layerType) {
        return false;
    }

    /**
     * Enables or disables progress updates for the AudioOverlayView. When these are disabled, the receiver will get
     * rid of any bitmaps that it references and will not do any more work when progress is updated on the audio
     *
     * @param enabled whether or not progress updates are enabled
     */
    private void enableProgressUpdates(final boolean enabled) {
        // Both branches act only on a change, so repeated calls with the same value do nothing.
        if (enabled) {
            if (!_progressUpdatesEnabled) {
                _progressUpdatesEnabled = true;
                // Leaving the blocked state first; the listener is attached only when at least one
                // asset list has entries, since otherwise there is nothing to pick.
                _lifecycle.removeVisibilityBlocker(this);

                if ((_playAssets != null && _playAssets.size() > 0)
                        || (_pauseAssets != null && _pauseAssets.size() > 0)) {
                    _audioPlayable.setProgressListener(_progressListener);
                }
            }
        } else {
            if (_progressUpdatesEnabled) {
                _progressUpdatesEnabled = false;
                // Disabling blocks visibility and detaches the listener before the bitmaps are
                // dropped.
                _lifecycle.addVisibilityBlocker(this);
                _audioPlayable.setProgressListener(null);
                // Clearing _nextAsset under the lock makes a decode still running recycle its own
                // result; each held bitmap is then recycled and its options dropped.
                synchronized (_swapLock) {
                    _nextAsset = null;
                    if (_nextOptions != null && _nextOptions.inBitmap != null) {
                        _nextOptions.inBitmap.recycle();
                        _nextOptions = null;
                    }
                    _nextOptions = null;

                    _currentAsset = null;
                    if (_currentOptions != null && _currentOptions.inBitmap != null) {
                        _currentOptions.inBitmap.recycle();
                        _currentOptions = null;
                    }
                    _currentOptions = null;

                    if (_swapOptions != null && _swapOptions.inBitmap != null) {
                        _swapOptions.inBitmap.recycle();
                        _swapOptions = null;
                    }
                }
            }
        }
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    @Override
    public IPlayable getPlayDelegate() {
        return _audioPlayable.getPlayDelegate();
    }

    @Override
    public OverlayTracker getTracker() {
        return _audioPlayable.getTracker();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMemoryEstimate(final IContentLifecycle.LifecycleState state) {
        // Memory is counted only in IN_VIEW and NEAR, the states that enable progress updates;
        // zero in every other state.
        switch (state) {
            case IN_VIEW:
            case NEAR:
                return _memoryEstimate;
            default:
                return 0;
        }
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public void executeAction(final OverlayAction action, final IOverlayActionTarget.ExecutionDelegate delegate,
            final OnEventOverlayBinding.Type triggeringEvent) {
        // The action runs on the UI thread, and the delegate hears done only after the playable
        // has executed it.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                _audioPlayable.executeAction(action, delegate, triggeringEvent);
                delegate.done();
            }
        }, 0, false);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        Bitmap bitmap = null;

        // Holding _swapLock keeps the decoder and progress callback from replacing bitmaps while
        // they are swapped and drawn here on the UI thread.
        synchronized (_swapLock) {
            // A new decode is promoted: the old current options move to _swapOptions for the next
            // decode, and clearing next lets progress request another asset.
            if (_nextOptions != null) {
                bitmap = _nextOptions.inBitmap;
                _swapOptions = _currentOptions;
                _currentOptions = _nextOptions;
                _currentAsset = _nextAsset;
                _nextOptions = null;
                _nextAsset = null;

                // With next now empty, replaying the held-back progress takes the normal branch
                // and may queue another decode; the nested call re-enters _swapLock, which Java
                // monitors allow.
                if (_pendingProgressUpdate != null) {
                    _progressListener.onProgress(_pendingProgressUpdate.isPlaying,
                            _pendingProgressUpdate.currentProgress, _pendingProgressUpdate.maxProgress);
                }
            } else if (_currentOptions != null && _currentOptions.inBitmap != null) {
                bitmap = _currentOptions.inBitmap;
            }

            // Nothing is drawn once updates are disabled, even if a bitmap is still referenced.
            if (bitmap != null && _progressUpdatesEnabled) {
                final float widthScale = ((float) getMeasuredWidth() / bitmap.getWidth());
                final float heightScale = ((float) getMeasuredHeight() / bitmap.getHeight());

                // Fits the bitmap inside the measured size keeping its aspect ratio: a 150x150
                // bitmap in a 300x200 view scales by min(2, 1.33) to 200x200.
                final float scale = Math.min(widthScale, heightScale);

                final int fullWidth = Math.round(bitmap.getWidth() * scale);
                final int fullHeight = Math.round(bitmap.getHeight() * scale);

                // Centres the result, here left 50 and top 0; the subtraction and halving are
                // integer, so an odd leftover puts the extra pixel on the right or bottom.
                final int left = Math.round((getMeasuredWidth() - fullWidth) / 2);
                final int top = Math.round((getMeasuredHeight() - fullHeight) / 2);

                _canvasRect.set(left, top, left + fullWidth, top + fullHeight);
                canvas.drawBitmap(bitmap, null, _canvasRect, null);
            }
        }
    }
}
