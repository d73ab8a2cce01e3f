/*
 * A ViewGroup that stacks up to three content views at full size: an optional background at the
 * bottom, a required foreground, and an optional viewport on top. It fades the foreground in once
 * it becomes ready. Its lifecycle delegate forwards each lifecycle event to every child and works
 * out the group's ready state mainly from the foreground. Signals from the foreground add or
 * remove visibility blockers, and removing the foreground's blocker starts the fade. The fade must
 * run on the UI thread. A request made on another thread is either posted to the UI thread or,
 * while the view has no Handler, stored in _needsCrossfadeOnAttach and replayed in
 * onAttachedToWindow.
 */
package com.prilano.marketing.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.delegates.ContentLifecycleDelegate;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.UiUtils;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * ViewGroup that can apply crossfade animation when the 'foreground' view
 * is ready and there was a 'background' view to begin with
 */
public class CrossfadeView extends ViewGroup implements IContent, IScalableContent, OnImmediateScreenChangeListener {
    protected final IContent _backgroundView;
    protected final IContent _foregroundView;
    protected final IContent _viewportView;
    protected final ContentLifecycleDelegate _lifecycleDelegate;

    private Signal.Handler<IContent> _backgroundReadyHandler = null;
    private final Signal.Handler<IContent> _foregroundReadyHandler;
    private final Signal.Handler<Integer> _foregroundChangingVisibilityHandler;
    /**
     * Set when a crossfade is requested off the main thread before the view has a Handler;
     * onAttachedToWindow consumes it. The object is also the lock that makes the Handler check and
     * the flag update one step.
     */
    private final AtomicBoolean _needsCrossfadeOnAttach = new AtomicBoolean(false);
    /**
     * True from a crossfade request until the fade ends or is cancelled. While it is set, the
     * foreground turning VISIBLE does not hide the background, so the background stays visible
     * under the fade.
     */
    private final AtomicBoolean _crossfadeToForegroundInitiated = new AtomicBoolean(false);
    /**
     * The last viewport scale that was applied. Because it starts at 1, an unforced first call
     * with scale 1 is skipped.
     */
    private float _viewportViewScale = 1;
    /**
     * Scratch rects that are reused for every viewport calculation; they are only touched inside
     * synchronized(this).
     */
    private final Rect _viewPositionRect = new Rect(0, 0, 0, 0);
    private final Rect _viewportRect = new Rect(0, 0, 0, 0);
    /**
     * Length of the fade in milliseconds. Only values above 0 animate. A deferred request is
     * replayed on attach only when the value is 0 or more.
     */
    private final int _crossfadeDuration;
    @Inject
    ThreadUtils _threadUtils;

    /**
     * Wraps a foreground view in a crossfade view. If there is a background, it will be added
     * underneath the foreground view. If there is a viewport view it must implement IScalableContent
     * and its visibility will correspond with the foreground view's visibility.
     *
     * @param backgroundView Can be null.
     * @param viewportView   Can be null. Must implement IScalableContent
     */
    public CrossfadeView(final Context context, final LoadPriority.ContentType contentType, final IContent backgroundView,
                         final IContent foregroundView, final IContent viewportView, final SignalFactory signalFactory, final int crossfadeDuration) {
        // Injection runs before the argument checks, so _threadUtils is already set before any
        // handler can use it.
        super(context);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        if (foregroundView == null) {
            throw new IllegalArgumentException("Foreground view was null");
        }
        if (viewportView != null
                && !(viewportView instanceof IScalableContent)) {
            throw new IllegalArgumentException("Viewport view must implement IScalableContent");
        }

        _backgroundView = backgroundView;
        _foregroundView = foregroundView;
        _viewportView = viewportView;
        _crossfadeDuration = crossfadeDuration;

        // A Crossfade view is ready to display (and more) when the foreground view is.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onInView();
                }
                _foregroundView.getLifecycleDelegate().onInView();
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onInView();
                }
                super.onInView();
            }

            @Override
            public void onNear(int action, WindowLocation windowLocation) {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onNear(action, windowLocation);
                }
                _foregroundView.getLifecycleDelegate().onNear(action, windowLocation);
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onNear(action, windowLocation);
                }
                super.onNear(action, windowLocation);
            }

            @Override
            public void onFar(int action, WindowLocation windowLocation) {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onFar(action, windowLocation);
                }
                _foregroundView.getLifecycleDelegate().onFar(action, windowLocation);
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onFar(action, windowLocation);
                }
                // Works out the ready state again after the children have reacted to leaving the
                // far range.
                CrossfadeView.this.updateReadyState();
                super.onFar(action, windowLocation);
            }

            @Override
            public void onOutside() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onOutside();
                }
                _foregroundView.getLifecycleDelegate().onOutside();
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onOutside();
                }
                setReadyState(IContentLifecycle.ReadyState.NONE);
                super.onOutside();
            }

            @Override
            public void onExitFar() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onExitFar();
                }
                _foregroundView.getLifecycleDelegate().onExitFar();
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onExitFar();
                }
                setReadyState(IContentLifecycle.ReadyState.NONE);
                super.onExitFar();
            }

            @Override
            public boolean addVisibilityBlocker(Object blocker) {
                // Blockers are not kept here. They go to the viewport and the foreground; the
                // viewport's result is ignored and the foreground's result is returned.
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().addVisibilityBlocker(blocker);
                }
                return _foregroundView.getLifecycleDelegate().addVisibilityBlocker(blocker);
            }

            @Override
            public boolean removeVisibilityBlocker(Object blocker) {
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().removeVisibilityBlocker(blocker);
                }
                // The fade starts only when the foreground reports that the blocker really was
                // removed, so removing a blocker that was never added starts nothing.
                if (_foregroundView.getLifecycleDelegate().removeVisibilityBlocker(blocker)) {
                    CrossfadeView.this.postCrossfadeToForegroundView();
                    return true;
                }
                return false;
            }
        };

        // Any state other than FULL cancels a pending fade and blocks the foreground and viewport,
        // using this view as the token. FULL removes that token, which starts the fade. For
        // example, PARTIAL adds the block and a later FULL removes it and fades the foreground in.
        _foregroundReadyHandler = new Signal.Handler<IContent>() {
            @Override
            public void onDispatch(IContent content) {
                if (content.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL) {
                    postCancelCrossfadeToForegroundView();
                    _lifecycleDelegate.addVisibilityBlocker(CrossfadeView.this);
                } else {
                    _lifecycleDelegate.removeVisibilityBlocker(CrossfadeView.this);
                }
                updateReadyState();
            }
        };
        _foregroundView.getLifecycleDelegate().addReadyToDisplayHandler(_foregroundReadyHandler);

        if (_backgroundView != null) {
            // Index -1 appends the child. Adding the background first, then the foreground, then
            // the viewport puts the later children on top.
            addView(_backgroundView.getView(), -1);
            _backgroundReadyHandler = new Signal.Handler<IContent>() {
                @Override
                public void onDispatch(IContent content) {
                    updateReadyState();
                }
            };
            _backgroundView.getLifecycleDelegate().addReadyToDisplayHandler(_backgroundReadyHandler);
            // When the foreground becomes VISIBLE and no fade is running, the background is hidden
            // at once because it is covered. During a fade, onAnimationEnd hides it instead.
            // INVISIBLE shows the background again; other values such as GONE are ignored.
            _foregroundChangingVisibilityHandler = new Signal.Handler<Integer>() {
                @Override
                public void onDispatch(Integer visibility) {
                    switch (visibility) {
                        case View.VISIBLE:
                            if (!_crossfadeToForegroundInitiated.get()) {
                                _backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
                            }
                            break;

                        case View.INVISIBLE:
                            _backgroundView.getLifecycleDelegate().removeVisibilityBlocker(CrossfadeView.this);
                            break;

                    }
                }
            };
            _foregroundView.getLifecycleDelegate().getChangingVisibilitySignal().add(_foregroundChangingVisibilityHandler);
        } else {
            // The field is final, so it must be assigned on the path without a background too.
            _foregroundChangingVisibilityHandler = null;
        }

        addView(_foregroundView.getView(), -1);
        if (_viewportView != null) {
            addView(_viewportView.getView(), -1);
        }
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public void onImmediateScreenEnter() {
        // Forwards the event only to a background that listens for it, and only while the
        // foreground is not FULL, when the background is what is shown.
        if (_backgroundView instanceof OnImmediateScreenChangeListener) {
            if (_foregroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL) {
                ((OnImmediateScreenChangeListener) _backgroundView).onImmediateScreenEnter();
            }
        }
    }

    @Override
    public void onImmediateScreenExit() {
        // Left empty intentionally
    }

    /**
     * Updates the pages ready state based on the individual readyStates of its children;
     */
    private void updateReadyState() {
        // The page is 'ready' based on the reading capabilities of the foreground larger view.
        switch (_foregroundView.getLifecycleDelegate().getReadyState()) {
            case FULL:
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                break;
            case PARTIAL:
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
                break;
            // A foreground with nothing loaded still counts as PARTIAL if a background has any
            // state other than NONE. For example, foreground NONE with background FULL gives
            // PARTIAL; with no background the result is NONE.
            case NONE:
                if (_backgroundView != null
                        && _backgroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.NONE) {
                    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
                } else {
                    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
                }
                break;
        }
    }

    private void postCrossfadeToForegroundView() {
        // The flag is set first, because crossfadeToForegroundView does nothing without it and a
        // cancel clears it again.
        _crossfadeToForegroundInitiated.set(true);
        if (_threadUtils.isMainThread()) {
            crossfadeToForegroundView();
        } else {
            // With no Handler the view is not attached and cannot post, so the request is stored
            // for onAttachedToWindow. The shared lock stops attach from consuming the flag between
            // the check and the update.
            synchronized (_needsCrossfadeOnAttach) {
                if (getHandler() == null) {
                    _needsCrossfadeOnAttach.set(true);
                } else {
                    _threadUtils.postOnUiThread(_crossfadeRunnable, 0, true);
                }
            }
        }
    }

    /**
     * A single runnable is reused for every posted crossfade request.
     */
    private final Runnable _crossfadeRunnable = new Runnable() {

        @Override
        public void run() {
            crossfadeToForegroundView();
        }

    };

    private void crossfadeToForegroundView() {
        if (!_threadUtils.isMainThread()) {
            throw new RuntimeException("Crossfading must be performed on the ui thread");
        }

        // If a cancel ran between the post and this call, the flag is already false and nothing
        // happens.
        if (_crossfadeToForegroundInitiated.get()) {
            if (_crossfadeDuration > 0) {
                // Fades from fully transparent to opaque over _crossfadeDuration milliseconds;
                // fill-after keeps the final alpha of 1 once it ends.
                AlphaAnimation fadeAnim = new AlphaAnimation(0f, 1f);
                fadeAnim.setDuration(_crossfadeDuration);
                fadeAnim.setFillAfter(true);
                fadeAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The foreground is now fully opaque, so the background is hidden with
                        // this view as the token, and the fade is marked finished.
                        if (_backgroundView != null) {
                            _backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
                        }
                        _crossfadeToForegroundInitiated.set(false);
                    }
                });
                // Starting at the current animation time makes the fade begin on the next frame
                // drawn.
                fadeAnim.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                _foregroundView.getView().setAnimation(fadeAnim);
            } else {
                // With a duration of 0 or less the foreground appears without animating, and the
                // request is simply marked done.
                _crossfadeToForegroundInitiated.set(false);
            }
        }
    }

    /**
     * Posts a <code>cancelCrossfadeToForegroundView</code> call to the event thread.
     */
    private void postCancelCrossfadeToForegroundView() {
        if (_threadUtils.isMainThread()) {
            cancelCrossfadeToForegroundView();
        } else {
            // When the view is not attached, clearing the deferred flag is enough to stop
            // onAttachedToWindow from starting a fade.
            synchronized (_needsCrossfadeOnAttach) {
                if (getHandler() == null) {
                    _needsCrossfadeOnAttach.set(false);
                } else {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            cancelCrossfadeToForegroundView();
                        }
                    });
                }
            }
        }
    }

    /**
     * Cancels a request to start a crossfade to the foreground view animation
     */
    private void cancelCrossfadeToForegroundView() {
        if (!_threadUtils.isMainThread()) {
            throw new RuntimeException("Crossfading must be performed on the ui thread");
        }
        // getAndSet clears the flag and tells whether a fade was pending. Only then is the
        // foreground's animation cleared, which stops a fade that is running.
        if (_crossfadeToForegroundInitiated.getAndSet(false)) {
            _foregroundView.getView().clearAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once attached, getHandler() is no longer null, so a deferred request is replayed; the
        // lock is re-entrant, so postCrossfadeToForegroundView can take it again.
        synchronized (_needsCrossfadeOnAttach) {
            if (_needsCrossfadeOnAttach.getAndSet(false)) {
                if (_crossfadeDuration >= 0) {
                    postCrossfadeToForegroundView();
                }
            }
        }
    }

    @Override
    public void setScalingFactor(float scalingFactor, float viewportScale, Rect viewport, boolean forcePropagation) {
        // Does nothing unless forced or the viewport scale has changed, and ignores scales of 0 or
        // less. The background and foreground must implement IScalableContent for these casts to
        // hold, and they receive a null viewport. Only the viewport child gets a rect, computed by
        // UiUtils from this view's bounds and the given viewport.
        synchronized (this) {
            if (forcePropagation || viewportScale != _viewportViewScale) {
                if (viewportScale > 0) {
                    _viewportViewScale = viewportScale;
                    if (_backgroundView != null) {
                        ((IScalableContent) _backgroundView).setScalingFactor(scalingFactor, viewportScale, null, forcePropagation);
                    }
                    ((IScalableContent) _foregroundView).setScalingFactor(scalingFactor, viewportScale, null, forcePropagation);
                    if (_viewportView != null) {
                        _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
                        UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, viewport, _viewportRect);
                        ((IScalableContent) _viewportView).setScalingFactor(scalingFactor, viewportScale, _viewportRect, forcePropagation);
                    }

                    // The children's scale has changed, so a new layout pass is requested.
                    requestLayout();
                }
            }
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean forcePropagation) {
        // Only the viewport child depends on the viewport rect, so it is the only child updated
        // here.
        synchronized (this) {
            if (_viewportView != null) {
                _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
                UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, viewport, _viewportRect);
                ((IScalableContent) _viewportView).setViewportWhenScaled(_viewportRect, forcePropagation);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Returns false without setting any layer type.
     */
    @Override
    public boolean setLayerType(int layerType) {
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // Sum memory usage of the three layers.
        int memory = _foregroundView.getMemoryEstimate(state);
        // The estimate is the sum of the three layers; a missing background or viewport adds 0.
        if (_backgroundView != null) {
            memory += _backgroundView.getMemoryEstimate(state);
        }
        if (_viewportView != null) {
            memory += _viewportView.getMemoryEstimate(state);
        }
        return memory;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so an UNSPECIFIED spec of size 0 measures as 0.
        // Each child is limited to at most those sizes.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(parentWidth, parentHeight);
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
        }
    }

    /**
     * Every child that is not GONE fills the whole view, which stacks the layers on top of each
     * other.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();
        int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(0, 0, width, height);
            }
        }
    }
}
