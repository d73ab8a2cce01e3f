/*
 * Holds one full-size StateView child per overlay state and shows one at a time; at construction
 * every state but the current one gets a visibility blocker keyed by this view. Each lifecycle
 * call is passed on to all the state views, while focus goes only to the current one. Every state
 * change, whether from a swipe, a binding action, a match or the PlaySlideshowTask reposting
 * itself on the UI thread, goes through changeState. changeState starts a SlideshowAnimator under
 * _animationLock and dispatches a "state" property change. The current state's name is written to
 * the overlay data store on exit-far and read back by the constructor.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prilano.marketing.analytics.overlays.ITrackableOverlay;
import com.prilano.marketing.analytics.overlays.OverlayStartTracker;
import com.prilano.marketing.analytics.overlays.OverlayTracker;
import com.prilano.marketing.content.ContentReadyHandler;
import com.prilano.marketing.content.IContent;
import com.prilano.marketing.content.IScalableContent;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.content.overlays.binding.IBindableOverlayView;
import com.prilano.marketing.content.overlays.binding.IOverlayActionTarget;
import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.foliomodel.ChangeStateOverlayAction;
import com.prilano.marketing.foliomodel.MatchOverlayBinding;
import com.prilano.marketing.foliomodel.MultiStateOverlay;
import com.prilano.marketing.foliomodel.NextStateOverlayAction;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.OverlayAction;
import com.prilano.marketing.foliomodel.PlaySlideshowOverlayAction;
import com.prilano.marketing.foliomodel.StopOverlayAction;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.folioview.gesture.HasOnDoubleTapListener;
import com.prilano.marketing.folioview.gesture.HasOnGestureListener;
import com.prilano.marketing.folioview.gesture.OnGestureListener;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one state of a multi-state overlay (a slideshow is one too) at a time. The state changes
 * through binding actions (change state, next state, play slideshow, stop) and through swipes,
 * and the states cross-fade through SlideshowAnimator. The state shown is kept in the overlay
 * data store while the article is away.
 */
public class MultiStateOverlayView extends FrameLayout implements IBindableOverlayView, IOverlayActionTarget,
        ITrackableOverlay, IScalableContent, HasOnGestureListener, HasOnDoubleTapListener
{
    private final Article _article;
    private final MultiStateOverlay _overlay;
    private final PlaySlideshowTaskFactory _playSlideshowTaskFactory;
    private final SignalFactory _signalFactory;
    private final ThreadUtils _threadUtils;
    private final OverlayStartTracker _tracker;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    /**
     * Kept in the order of overlay.states.values(), which defines forward and back for swipes,
     * next-state actions and slideshows.
     */
    private final List<StateView> _stateViews = new ArrayList<StateView>();
    /**
     * Carries the "state" change from changeState; the event signal below carries clicks, double
     * clicks and entering view.
     */
    private final SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
    private final SignalFactory.SignalImpl<Event> _eventSignal;
    private final OnGestureListener.SimpleOnGestureListener _gestureListener;

    /**
     * Shared with the animators, so a transition is started and cut short under one lock.
     */
    private final Object _animationLock = new Object();

    /**
     * Null while the overlay is hidden until triggered.
     */
    private StateView _currentState = null;
    /**
     * The most recent transition; the next changeState cancels it before starting another.
     */
    private SlideshowAnimator _animator = null;
    /**
     * Non-null only while a play action runs; it is cleared by stopSlideshow or by the task's
     * final pass.
     */
    private PlaySlideshowTask _slideshow = null;

    /**
     * Distance dragged along the swipe axis in the current gesture.
     */
    private int _swipeDistance = 0;

    /**
     * Builds every state view before the lifecycle delegate, so the delegate's fan-out and the
     * ready handler see the full list.
     */
    MultiStateOverlayView(Article article, MultiStateOverlay overlay, final IOverlayDataStore dataStore, Context context,
                          Orientation orientation, OverlayFactory overlayFactory, ActivityLifecycleService activityLifecycleService,
                          PlaySlideshowTaskFactory playSlideshowTaskFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
                          OverlayBindingActionService bindingService)
    {
        super(context);

        _article = article;
        _overlay = overlay;
        _playSlideshowTaskFactory = playSlideshowTaskFactory;
        _signalFactory = signalFactory;
        _threadUtils = threadUtils;
        _tracker = new OverlayStartTracker(overlay, article, OverlayType.SLIDESHOW);
        _propertyChangeSignal = signalFactory.createSignal();
        _eventSignal = signalFactory.createSignal();

        if (overlay.contentDescriptionForAutomation != null)
        {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        // A state kept from an earlier visit wins over the default one; a hidden overlay shows
        // none until an action picks one.
        Object stored = dataStore.retrieveDataForOverlay(overlay);
        // With a stored "b", state b shows even when the overlay is hidden until triggered. With
        // nothing stored, or a non-String such as the null saved while hidden, a hidden overlay or
        // one with no default shows no state, and otherwise the default state shows.
        String shownName = stored instanceof String ? (String) stored
                : overlay.hiddenUntilTriggered || overlay.defaultState == null ? null : overlay.defaultState.id;

        for (MultiStateOverlay.State state : overlay.states.values())
        {
            StateView stateView = overlayFactory.createStateView(context, article, state, dataStore, orientation, _tracker);
            _stateViews.add(stateView);
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // If no state has that id, _currentState stays null and every state gets a blocker,
            // just as for a hidden overlay.
            if (state.id.equals(shownName))
            {
                _currentState = stateView;
            }
            else
            {
                stateView.getLifecycleDelegate().addVisibilityBlocker(this);
            }
        }

        // The near, far, outside and in-view overrides call super and then call the same method on
        // each state view.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                for (StateView stateView : _stateViews)
                    stateView.getLifecycleDelegate().onInView();
                _tracker.trackView();
                dispatchEvent(OnEventOverlayBinding.Type.ENTERVIEW);
            }

            @Override
            public void onNear(int direction, WindowLocation location)
            {
                super.onNear(direction, location);
                for (StateView stateView : _stateViews)
                    stateView.getLifecycleDelegate().onNear(direction, location);
            }

            @Override
            public void onFar(int direction, WindowLocation location)
            {
                super.onFar(direction, location);
                for (StateView stateView : _stateViews)
                    stateView.getLifecycleDelegate().onFar(direction, location);
            }

            @Override
            public void onOutside()
            {
                super.onOutside();
                for (StateView stateView : _stateViews)
                    stateView.getLifecycleDelegate().onOutside();
            }

            @Override
            public void onExitFar()
            {
                // The slideshow is stopped before saving, so the saved name is the state on screen
                // when the article goes away. A hidden overlay saves null, which the constructor
                // treats as nothing stored.
                stopSlideshow();
                dataStore.storeDataForOverlay(_overlay, _currentState == null ? null : _currentState.getName());
                super.onExitFar();
                for (StateView stateView : _stateViews)
                    stateView.getLifecycleDelegate().onExitFar();
            }

            @Override
            public void onFocus()
            {
                super.onFocus();
                // Only the state shown takes the focus, so only its content plays.
                if (_currentState != null)
                    _currentState.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                // Unfocus stops the slideshow, which cancels its delegate, and puts every state,
                // shown or not, to NONE.
                stopSlideshow();
                for (StateView stateView : _stateViews)
                    stateView.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
                _tracker.trackStop();
            }
        };

        // The overlay is ready once every state is.
        new ContentReadyHandler(this, new ArrayList<IContent>(_stateViews), new ContentReadyHandler.ContentReadyListener()
        {
            @Override
            public void onShowContent(Object key)
            {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            }

            @Override
            public void onHideContent(Object key)
            {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
            }
        }, IContentLifecycle.ReadyState.FULL, threadUtils);

        _gestureListener = new OnGestureListener.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Each touch restarts the swipe tally, so onUp sees only the current gesture's
                // distance.
                _swipeDistance = 0;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // A tap changes no state here; it only raises CLICK for any bindings that listen.
                dispatchEvent(OnEventOverlayBinding.Type.CLICK);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                dispatchEvent(OnEventOverlayBinding.Type.DOUBLECLICK);
                return true;
            }

            /**
             * Takes a drag along the swipe axis while there is a state to swipe to; otherwise the
             * drag is left to the page.
             */
            @Override
            public ScrollDescriptor canScroll(Vector2D vector)
            {
                // At either end of a non-circular overlay neighbour gives null, so the drag is
                // refused. A hidden overlay with any states always has a neighbour.
                int along = alongSwipeAxis(vector);
                if (along == 0 || neighbour(along > 0, _overlay.circularViewEnabled) == null)
                    return null;

                ScrollDescriptor descriptor = new ScrollDescriptor();
                descriptor.delta = new Vector2D(vector);
                descriptor.consumed = new Vector2D(vector);
                return descriptor;
            }

            @Override
            public Vector2D doScroll(Vector2D origin, Vector2D delta, ScrollDescriptor descriptor)
            {
                // Summed over the gesture with the same sign rule, so a drag out and back can net
                // to 0.
                _swipeDistance += alongSwipeAxis(delta);
                return delta;
            }

            /**
             * A swipe moves one state, forward when dragged towards the start of the axis.
             */
            @Override
            public boolean onUp(MotionEvent e)
            {
                // There is no threshold: any net distance, even 1 pixel, moves one state, while a
                // net 0 returns false and leaves the up event unclaimed.
                if (_swipeDistance != 0)
                {
                    StateView next = neighbour(_swipeDistance > 0, _overlay.circularViewEnabled);
                    _swipeDistance = 0;
                    if (next != null)
                    {
                        // A swipe ends a running slideshow, which cancels its delegate, and is
                        // recorded as a user start.
                        stopSlideshow();
                        _tracker.trackStart(false);
                        changeState(next, _overlay.stateTransitionDuration);
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * The part of a scroll along the swipe axis, signed so that a positive value moves forward;
     * 0 when the overlay has no swipe or the scroll runs mostly along the other axis.
     */
    private int alongSwipeAxis(OnGestureListener.Vector2D vector)
    {
        // Ties count as horizontal. For (-5, 3), HORIZONTAL gives -5, HORIZONTAL_REVERSE gives 5
        // and both vertical modes give 0. For (2, 6), VERTICAL gives 6 and VERTICAL_REVERSE gives
        // -6.
        boolean horizontal = Math.abs(vector.x) >= Math.abs(vector.y);
        switch (_overlay.swipeBehavior)
        {
            case HORIZONTAL:
                return horizontal ? vector.x : 0;
            case HORIZONTAL_REVERSE:
                return horizontal ? -vector.x : 0;
            case VERTICAL:
                return horizontal ? 0 : vector.y;
            case VERTICAL_REVERSE:
                return horizontal ? 0 : -vector.y;
            default:
                // Any other swipe behaviour means no swipe.
                return 0;
        }
    }

    /**
     * The state before or after the one shown; past either end it wraps only when asked to, else
     * null. A hidden overlay starts from the first state going forward, the last going back.
     */
    StateView neighbour(boolean forward, boolean wrap)
    {
        int count = _stateViews.size();
        if (count == 0)
            return null;
        if (_currentState == null)
            return _stateViews.get(forward ? 0 : count - 1);

        // indexOf finds the state because _currentState is only set from this list. With 4 states
        // at index 3 going forward, index 4 is past the end: with wrap it becomes (4 + 4) % 4 = 0,
        // and without wrap the result is null. From index 0 going back, -1 wraps to 3.
        int index = _stateViews.indexOf(_currentState) + (forward ? 1 : -1);
        if (index < 0 || index >= count)
        {
            if (!wrap)
                return null;
            index = (index + count) % count;
        }
        return _stateViews.get(index);
    }

    boolean isLastState(boolean forward)
    {
        // A hidden overlay is never at the last state, so a slideshow starting from no state
        // counts no pass on its first step.
        return _currentState != null && _stateViews.indexOf(_currentState) == (forward ? _stateViews.size() - 1 : 0);
    }

    /**
     * Cross-fades from the state shown to the given one, cutting short a transition still
     * running, and announces the new state to match bindings. Runs on the UI thread.
     */
    void changeState(StateView next, int duration)
    {
        // An unknown name or a missing neighbour arrives as null. Both that and the state already
        // shown are no-ops that dispatch no property change.
        if (next == null || next == _currentState)
            return;

        synchronized (_animationLock)
        {
            if (_animator != null)
                _animator.cancel();

            final StateView previous = _currentState;
            // The incoming state is made active only while the overlay has focus; otherwise
            // onFocus activates it later.
            if (_lifecycleDelegate.isFocused())
                next.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
            if (previous != null)
                previous.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_INACTIVE);
            // _currentState switches at once, before the fade runs, so neighbour, isLastState and
            // the exit-far save already see the new state.
            _currentState = next;

            _animator = new SlideshowAnimator(this, next, previous, duration, _signalFactory, _animationLock);
            _animator.setAnimationsCompleteHandler(new Signal.Handler<StateView>()
            {
                @Override
                public void onDispatch(StateView shown)
                {
                    // The outgoing state is set to NONE and reset only when the animator reports
                    // completion, so it stays as it was while fading out.
                    if (previous != null)
                    {
                        previous.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
                        previous.resetToInitialState();
                    }
                }
            });
            _animator.start();
        }

        // Built and dispatched after the lock is released, so listeners run without holding
        // _animationLock.
        PropertyChange change = new PropertyChange();
        change.view = this;
        change.name = "state";
        change.value = next.getName();
        _propertyChangeSignal.dispatch(change);
    }

    private void stopSlideshow()
    {
        if (_slideshow != null)
        {
            _slideshow.stop();
            _slideshow = null;
        }
    }

    /**
     * A linear search by name; an unknown name gives null, which changeState ignores.
     */
    private StateView stateNamed(String name)
    {
        for (StateView stateView : _stateViews)
        {
            if (stateView.getName().equals(name))
                return stateView;
        }
        return null;
    }

    private void dispatchEvent(OnEventOverlayBinding.Type type)
    {
        Event event = new Event();
        event.type = type;
        event.view = this;
        _eventSignal.dispatch(event);
    }

    /**
     * State changes are done at once on the UI thread; a slideshow reports to the delegate when
     * it ends. Actions this overlay does not take are done at once.
     */
    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event)
    {
        // Everything runs on the UI thread, where _slideshow, _currentState and the animator are
        // touched.
        _threadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (action instanceof PlaySlideshowOverlayAction)
                {
                    // With toggle set, a play that arrives while a slideshow runs only stops it
                    // and falls through to done(). Without toggle, or when nothing was playing, a
                    // fresh task starts. Stopping the old task cancels its own delegate first.
                    boolean wasPlaying = _slideshow != null;
                    stopSlideshow();
                    if (!wasPlaying || !((PlaySlideshowOverlayAction) action).toggle)
                    {
                        _tracker.trackStart(true);
                        _slideshow = _playSlideshowTaskFactory.create(MultiStateOverlayView.this, (PlaySlideshowOverlayAction) action, delegate, _threadUtils);
                        _slideshow.start();
                        // Returning skips done() here: the task calls done on this delegate when
                        // its last pass ends, or its stop cancels it.
                        return;
                    }
                }
                else if (action instanceof StopOverlayAction)
                {
                    stopSlideshow();
                }
                else if (action instanceof ChangeStateOverlayAction)
                {
                    // An unknown state name changes nothing but still reports done.
                    changeState(stateNamed(((ChangeStateOverlayAction) action).state), _overlay.stateTransitionDuration);
                }
                else if (action instanceof NextStateOverlayAction)
                {
                    NextStateOverlayAction next = (NextStateOverlayAction) action;
                    // stopAtEnd turns off wrapping, so at the end of the states the action changes
                    // nothing.
                    changeState(neighbour(next.isForwardDirection, !next.stopAtEnd), _overlay.stateTransitionDuration);
                }
                // Stop, change-state, next-state, toggled-off plays and any other action all
                // report done straight away.
                delegate.done();
            }
        });
    }

    /**
     * A match binding owned by this overlay sets its state.
     */
    @Override
    public void handleMatch(final MatchOverlayBinding binding, final boolean triggerBinding)
    {
        // Only the "state" attribute is handled; any other attribute is ignored.
        if ("state".equals(binding.attributeToSet))
        {
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // triggerBinding picks the match or the no-match value; a name not among the
                    // states is a no-op.
                    changeState(stateNamed(triggerBinding ? binding.valueToSetIfMatch : binding.valueToSetIfNoMatch),
                            _overlay.stateTransitionDuration);
                }
            });
        }
    }

    @Override
    public void registerChildrenForBinding(OverlayBindingActionService bindingService)
    {
        for (StateView stateView : _stateViews)
            stateView.registerChildrenForBinding(bindingService);
    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService bindingService)
    {
        for (StateView stateView : _stateViews)
            stateView.unregisterChildrenForBinding(bindingService);
    }

    @Override
    public Signal<PropertyChange> getPropertyChangeSignal()
    {
        return _propertyChangeSignal;
    }

    @Override
    public Signal<Event> getEventSignal()
    {
        return _eventSignal;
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
        boolean wasChanged = false;
        // |= evaluates every call, unlike ||, so each state view gets the layer type; the result
        // is true if any one of them changed.
        for (StateView stateView : _stateViews)
            wasChanged |= stateView.setLayerType(layerType);
        return wasChanged;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        int estimate = 0;
        // The sum of the state views' estimates; this view adds none of its own.
        for (StateView stateView : _stateViews)
            estimate += stateView.getMemoryEstimate(state);
        return estimate;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport, boolean forceUpdate)
    {
        for (StateView stateView : _stateViews)
            stateView.setScalingFactor(anchorScalingFactor, scalingFactor, viewport, forceUpdate);
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean forceUpdate)
    {
        for (StateView stateView : _stateViews)
            stateView.setViewportWhenScaled(viewport, forceUpdate);
    }

    @Override
    public MultiStateOverlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }

    /**
     * Builds the task that plays a slideshow through the states.
     */
    public static class PlaySlideshowTaskFactory
    {
        /**
         * Returns the task unstarted; executeAction calls start on it.
         */
        PlaySlideshowTask create(MultiStateOverlayView view, PlaySlideshowOverlayAction action,
                                 ExecutionDelegate delegate, ThreadUtils threadUtils)
        {
            return new PlaySlideshowTask(view, action, delegate, threadUtils);
        }
    }

    /**
     * Steps through the states on the UI thread, one step each delay. A pass ends at the last
     * state; after loopCount passes (none when negative) it stays there when stopAtEnd is set,
     * else it goes back to the first state, and tells the delegate it is done. A stop tells the
     * delegate the slideshow was cancelled.
     */
    static class PlaySlideshowTask implements Runnable
    {
        private final MultiStateOverlayView _view;
        private final PlaySlideshowOverlayAction _action;
        private final ExecutionDelegate _delegate;
        private final ThreadUtils _threadUtils;
        /**
         * How many times run has found the view at the last state in the playing direction.
         */
        private int _passes = 0;

        PlaySlideshowTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action, ExecutionDelegate delegate, ThreadUtils threadUtils)
        {
            _view = view;
            _action = action;
            _delegate = delegate;
            _threadUtils = threadUtils;
        }

        void start()
        {
            // The first step comes one delay after starting, not at once.
            _threadUtils.postOnUiThread(this, _action.delayInMs, true);
        }

        void stop()
        {
            // Removes a pending step and cancels the delegate; the view's _slideshow field is
            // cleared by stopSlideshow, not here.
            _threadUtils.removeUiThreadRunnable(this);
            _delegate.cancel();
        }

        @Override
        public void run()
        {
            // Take three states A, B and C, shown at A, playing forward with loopCount 1. Runs go
            // from A to B and from B to C. At C _passes becomes 1, which meets loopCount, so
            // without stopAtEnd the task wraps to A and reports done, and with stopAtEnd it stays
            // on C. With loopCount 0 it ends the first time a run finds the last state; with a
            // negative loopCount it runs until stopped.
            boolean forward = !_action.reverseDirection;
            boolean lastPass = false;

            if (_view.isLastState(forward))
            {
                _passes++;
                lastPass = _action.loopCount >= 0 && _passes >= _action.loopCount;
            }

            // neighbour is asked to wrap, so a pass that is not the final one goes from the last
            // state back to the first.
            if (!lastPass || !_action.stopAtEnd)
                _view.changeState(_view.neighbour(forward, true), _action.stateTransitionDurationInMs);

            if (lastPass)
            {
                // Clears the view's field directly instead of calling stop, so the delegate gets
                // done and not cancel.
                _view._slideshow = null;
                _delegate.done();
            }
            else
            {
                // Otherwise the next step is scheduled one delay later.
                _threadUtils.postOnUiThread(this, _action.delayInMs, true);
            }
        }
    }
}
