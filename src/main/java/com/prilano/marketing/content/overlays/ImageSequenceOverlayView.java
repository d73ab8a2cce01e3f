/*
 * Keeps a private copy of the orientation's frame assets and a parallel array of decoded bitmaps,
 * and draws the bitmap at the current index scaled to fit. The lifecycle delegate starts a
 * background decode of all frames when the overlay comes near or into view, and releases them when
 * it goes far, goes outside or exits far. The _loading flag is read and written under the _bitmaps
 * lock, which lets unloadFrames stop a decode that is already running. Taps, drags and the
 * self-reposting autoplay runnable all move the index through showFrame, and the tracker is told
 * of views, starts and stops along the way.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.analytics.overlays.ITrackableOverlay;
import com.prilano.marketing.analytics.overlays.OverlayStartTracker;
import com.prilano.marketing.analytics.overlays.OverlayTracker;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.ImageSequenceOverlay;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.folioview.gesture.HasOnDoubleTapListener;
import com.prilano.marketing.folioview.gesture.HasOnGestureListener;
import com.prilano.marketing.folioview.gesture.OnGestureListener;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows one frame of an image sequence at a time. A drag along the view steps through the frames
 * (one view width for the whole sequence), a tap steps one frame, and autoplay runs the frames at
 * the overlay's rate. The frames are decoded in the background while the overlay is near or in
 * view.
 */
public class ImageSequenceOverlayView extends View implements IOverlayView, ITrackableOverlay,
        HasOnGestureListener, HasOnDoubleTapListener
{
    @Inject
    SignalFactory _signalFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    ThreadUtils _threadUtils;

    private final Article _article;
    private final ImageSequenceOverlay _overlay;
    /**
     * A copy of the overlay's asset list for this orientation, possibly reversed; index i here
     * matches slot i of _bitmaps.
     */
    private final List<Asset> _frames;
    /**
     * Holds one slot per frame, null until decoded and null again after unloading. The array is
     * also the lock for its slots and for _loading, which the decode thread, unloadFrames and
     * onDraw all share.
     */
    private final RefCountedBitmap[] _bitmaps;
    /**
     * Assumes every frame has the first frame's size: 10 frames whose first is estimated at
     * 1,000,000 bytes give 10,000,000.
     */
    private final int _memoryEstimate;
    private final OverlayStartTracker _tracker;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final OnGestureListener.SimpleOnGestureListener _gestureListener;
    private final Rect _drawRect = new Rect();

    private int _frame = 0;
    /**
     * True from loadFrames until unloadFrames. The decode loop checks it to abandon its work, and
     * loadFrames checks it so that only one decode runs at a time.
     */
    private boolean _loading = false;
    /**
     * Drag pixels not yet turned into frame steps, carried over between scroll calls and cleared
     * by onDown.
     */
    private int _dragDistance = 0;
    private int _loopsPlayed = 0;

    private final Runnable _loadFrames = new Runnable()
    {
        @Override
        public void run()
        {
            for (int i = 0; i < _frames.size(); i++)
            {
                // Decoding happens outside the lock, so onDraw on the UI thread is not held up
                // while a file is decoded; only storing the result takes the lock.
                RefCountedBitmap bitmap = _bitmapFactory.decodeFile(_frames.get(i).uri.getPath());
                synchronized (_bitmaps)
                {
                    // Unloaded meanwhile: the decoded frames are not wanted any more.
                    if (!_loading)
                    {
                        if (bitmap != null)
                            bitmap.release();
                        return;
                    }
                    // A slot that is already filled is released before being replaced, so its
                    // reference count still drops.
                    if (_bitmaps[i] != null)
                        _bitmaps[i].release();
                    _bitmaps[i] = bitmap;
                }
            }
            // The overlay reports FULL only after every slot is filled. postInvalidate is used
            // because this runs on the executor, not on the UI thread.
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            postInvalidate();
        }
    };

    private final Runnable _playNextFrame = new Runnable()
    {
        @Override
        public void run()
        {
            // After the last frame the sequence starts over loopCount times, then rests on the
            // last frame or goes back to the first.
            if (_frames.isEmpty())
                return;
            // With three frames, loopCount 2 and play starting from frame 0, the frames shown are
            // 1, 2, 0, 1, 2, 0, 1, 2. The sequence wraps twice, and the third arrival at frame 2
            // finds _loopsPlayed at 2 and stops.
            if (_frame == _frames.size() - 1)
            {
                if (_loopsPlayed >= _overlay.loopCount)
                {
                    if (!_overlay.autoPlayStopAtLast)
                        showFrame(0);
                    return;
                }
                _loopsPlayed++;
            }
            showFrame((_frame + 1) % _frames.size());
            // Each step schedules the next one a frame time later, so autoplay continues until the
            // runnable is removed or the loops run out.
            _threadUtils.postOnUiThread(this, frameTime(), true);
        }
    };

    public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation,
                                    BitmapUtils bitmapUtils, ActivityLifecycleService activityLifecycleService)
    {
        super(context);

        // The signal factory, executor and bitmap factory are used below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _overlay = overlay;
        _tracker = new OverlayStartTracker(overlay, article, OverlayType.IMAGE_SEQUENCE);

        // Any orientation other than LANDSCAPE takes the portrait assets. A null list gives an
        // empty sequence, which never loads, draws nothing and refuses taps and drags.
        List<Asset> frames = orientation == Orientation.LANDSCAPE ? overlay.landscapeAssets : overlay.portraitAssets;
        _frames = frames == null ? new ArrayList<Asset>() : new ArrayList<Asset>(frames);
        if (overlay.reverseImageOrder)
            Collections.reverse(_frames);
        _bitmaps = new RefCountedBitmap[_frames.size()];
        _memoryEstimate = _frames.isEmpty() ? 0
                : _frames.size() * bitmapUtils.getEstimatedBitmapSizeInBytes(_frames.get(0).size.width, _frames.get(0).size.height);

        if (overlay.contentDescriptionForAutomation != null)
        {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        // Near and in view both call loadFrames, which does nothing while a decode is running or
        // finished. Far, outside and exit-far all unload, so bitmaps are held only from a near or
        // in-view call until the next far, outside or exit-far call.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay, _executor,
                activityLifecycleService, _signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                loadFrames();
                _tracker.trackView();
            }

            @Override
            public void onNear(int direction, WindowLocation location)
            {
                super.onNear(direction, location);
                loadFrames();
            }

            @Override
            public void onFar(int direction, WindowLocation location)
            {
                super.onFar(direction, location);
                unloadFrames();
            }

            @Override
            public void onOutside()
            {
                super.onOutside();
                unloadFrames();
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                unloadFrames();
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                // Losing focus cancels a pending autoplay step, and the frame shown stays where it
                // is.
                _threadUtils.removeUiThreadRunnable(_playNextFrame);
                _tracker.trackStop();
            }

            @Override
            public void onAutoStart()
            {
                super.onAutoStart();
                _tracker.trackStart(true);
                // Each auto start gets the full loopCount again, and the first frame change comes
                // one frame time after it.
                _loopsPlayed = 0;
                _threadUtils.postOnUiThread(_playNextFrame, frameTime(), true);
            }
        };

        _gestureListener = new OnGestureListener.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Every new touch starts the drag remainder from zero, so a leftover from an
                // earlier gesture cannot add a step.
                _dragDistance = 0;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                if (!_overlay.tapEnabled || _frames.isEmpty())
                    return false;
                userStep(1);
                return true;
            }

            @Override
            public ScrollDescriptor canScroll(Vector2D vector)
            {
                // Takes only drags that are at least as horizontal as vertical, and then consumes
                // the whole vector; returning null leaves the drag to other handlers.
                if (!_overlay.swipeEnabled || _frames.isEmpty() || Math.abs(vector.x) < Math.abs(vector.y))
                    return null;

                ScrollDescriptor descriptor = new ScrollDescriptor();
                descriptor.delta = new Vector2D(vector);
                descriptor.consumed = new Vector2D(vector);
                return descriptor;
            }

            @Override
            public Vector2D doScroll(Vector2D origin, Vector2D delta, ScrollDescriptor descriptor)
            {
                // One view width covers the whole sequence. A width of 600 with 12 frames gives 50
                // pixels a frame, so a drag of 130 makes 2 steps and keeps 30. A drag of -70 makes
                // -1 step and keeps -20, because integer division truncates toward zero. The
                // max(1, ...) calls keep the divisor above 0 for a zero width or for more frames
                // than pixels.
                int pixelsPerFrame = Math.max(1, getWidth() / Math.max(1, _frames.size()));
                _dragDistance += delta.x;
                int steps = _dragDistance / pixelsPerFrame;
                if (steps != 0)
                {
                    _dragDistance -= steps * pixelsPerFrame;
                    userStep(steps);
                }
                return delta;
            }
        };
    }

    /**
     * Frames per second turned into milliseconds per frame: 16 fps is 62 ms.
     */
    private long frameTime()
    {
        return (long) (1000 / _overlay.framesPerSecond);
    }

    /**
     * Moves by the given number of frames, going round when the sequence is circular and
     * stopping at either end when it is not. User steps end autoplay.
     */
    private void userStep(int steps)
    {
        // Any user step cancels the pending autoplay step and records a start that was not
        // automatic.
        _threadUtils.removeUiThreadRunnable(_playNextFrame);
        _tracker.trackStart(false);

        int count = _frames.size();
        int frame = _frame + steps;
        // count must be above 0, which the tap handler and canScroll ensure. In circular mode, 5
        // frames at index 0 stepping -2 gives ((-2 % 5) + 5) % 5 = 3; Java's % keeps the sign of
        // the left side, hence the added count. Otherwise the result is clamped, so 0 - 2 gives 0.
        showFrame(_overlay.circularViewEnabled ? ((frame % count) + count) % count : Math.max(0, Math.min(frame, count - 1)));
    }

    private void showFrame(int frame)
    {
        // Only records the index and asks for a redraw. onDraw picks the bitmap, so a frame not
        // yet decoded simply draws nothing.
        _frame = frame;
        invalidate();
    }

    private void loadFrames()
    {
        synchronized (_bitmaps)
        {
            // Checking and setting the flag under one lock means that near and in-view arriving
            // close together start only one decode.
            if (_loading || _frames.isEmpty())
                return;
            _loading = true;
        }
        _executor.execute(_loadFrames);
    }

    private void unloadFrames()
    {
        synchronized (_bitmaps)
        {
            // Clearing the flag under the lock makes a decode that is still running release the
            // next bitmap it finishes and quit, instead of refilling the slots just emptied.
            _loading = false;
            for (int i = 0; i < _bitmaps.length; i++)
            {
                if (_bitmaps[i] != null)
                {
                    _bitmaps[i].release();
                    _bitmaps[i] = null;
                }
            }
        }
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
        postInvalidate();
    }

    /**
     * Fits the frame into the view, centred.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Drawing under the lock keeps unloadFrames from releasing the bitmap mid-draw. A 400 by
        // 300 view and an 800 by 400 bitmap give scale min(0.5, 0.75) = 0.5, a 400 by 200
        // rectangle, left 0 and top 50.
        synchronized (_bitmaps)
        {
            if (_frames.isEmpty() || _bitmaps[_frame] == null)
                return;

            android.graphics.Bitmap bitmap = _bitmaps[_frame].getBitmap();
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            int width = Math.round(bitmap.getWidth() * scale);
            int height = Math.round(bitmap.getHeight() * scale);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            _drawRect.set(left, top, left + width, top + height);
            canvas.drawBitmap(bitmap, null, _drawRect, null);
        }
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

    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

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
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        // Memory is counted only in the two states in which loadFrames is called, which matches
        // when bitmaps are held.
        switch (state)
        {
            case IN_VIEW:
            case NEAR:
                return _memoryEstimate;
            default:
                return 0;
        }
    }

    @Override
    public Overlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }
}
