/*
 * Shows a button overlay as an image button whose normal and pressed images are rendered as
 * bitmaps while the view is near or in view, and freed when it moves far away or outside. A
 * lifecycle delegate drives this: onNear and onInView call loadAssets, which starts one render per
 * state. Each render callback stores its bitmap, and once every present state has one, a
 * StateListDrawable is built on the view's thread. Touches arrive through the gesture listener
 * rather than onTouchEvent; they toggle the pressed state and dispatch a CLICK event unless a long
 * press, drag, pinch or double tap took the gesture. The pressed state is saved to the overlay
 * data store on onExitFar and restored at construction, and match bindings can set it through
 * handleMatch.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.prilano.marketing.analytics.overlays.ITrackableOverlay;
import com.prilano.marketing.analytics.overlays.OverlayStartTracker;
import com.prilano.marketing.analytics.overlays.OverlayTracker;
import com.prilano.marketing.content.AbstractRenderer;
import com.prilano.marketing.content.IContent;
import com.prilano.marketing.content.RendererFactory;
import com.prilano.marketing.content.delegates.ContentLifecycleDelegate;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.content.overlays.binding.IBindableOverlayView;
import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.ButtonOverlay;
import com.prilano.marketing.foliomodel.IOverlayBinding;
import com.prilano.marketing.foliomodel.MatchOverlayBinding;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.folioview.gesture.HasOnDoubleTapListener;
import com.prilano.marketing.folioview.gesture.HasOnGestureListener;
import com.prilano.marketing.folioview.gesture.OnGestureListener;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ButtonOverlayView
        extends ImageButton
        implements ScaleGestureDetector.OnScaleGestureListener,
        ITrackableOverlay, IContent, IBindableOverlayView, HasOnDoubleTapListener, HasOnGestureListener {
    private final OverlayBindingActionService _bindingService;
    private final RendererFactory _rendererFactory;
    private final SignalFactory _signalFactory;
    private final ThreadUtils _threadUtils;
    /**
     * _tracker starts when a press begins from an unpressed state, stops at onUp under the same
     * condition, and records a view on each onInView.
     */
    private final OverlayTracker _tracker;

    /**
     * A single listener serves as both the gesture listener and the double-tap listener returned
     * by the two getters.
     */
    private OnGestureListener.SimpleOnGestureListener _gestureListener = null;

    //Track pressed before onDown. Needed b/c on match we need to restore the _pressed state we got from onDown
    private boolean _isPressedBeforeOnDown = false;

    private SignalFactory.SignalImpl<IBindableOverlayView.PropertyChange> _propertyChangeSignal;
    /**
     * _eventSignal carries the CLICK events that dispatchEvent builds from onUp.
     */
    private SignalFactory.SignalImpl<IBindableOverlayView.Event> _eventSignal;

    private final Article _article;
    private final ButtonOverlay _overlay;
    private Orientation _orientation;
    /**
     * True when any binding of the overlay is a MatchOverlayBinding. In that case onUp and
     * onSingleTapUp do not clear the pressed state, so the value set through handleMatch stays
     * visible.
     */
    private final boolean _hasMatchBinding;
    /**
     * Chosen by orientation in the constructor. Either asset may be null; that state then gets no
     * renderer, and allBitmapsAreLoaded does not wait for it.
     */
    private final Asset _upStateAsset;
    private final Asset _downStateAsset;
    private ContentLifecycleDelegate _lifecycleDelegate;
    /**
     * Sum of the estimated bitmap sizes of the present state assets, reported by getMemoryEstimate
     * only for NEAR and IN_VIEW.
     */
    private final int _memoryEstimate;

    /**
     * Each state has a renderer, a future and a bitmap. The renderer exists only if the asset
     * does. The future stays non-null from the start of a render until unloadAssets, even after
     * the render completes. The bitmap holds a reference that unloadAssets releases.
     */
    private AbstractRenderer _upStateRenderer = null;
    private ListenableFuture<RefCountedBitmap> _upStateFuture = null;
    private RefCountedBitmap _upStateBitmap = null;

    private AbstractRenderer _downStateRenderer = null;
    private ListenableFuture<RefCountedBitmap> _downStateFuture = null;
    private RefCountedBitmap _downStateBitmap = null;

    /**
     * Set when all bitmaps arrive while the view has no handler. onAttachedToWindow consumes the
     * flag with compareAndSet, so the deferred update runs at most once per deferral.
     */
    private AtomicBoolean _updateDrawableOnAttach = new AtomicBoolean(false);

    /**
     * Reset by each onDown and set by every path that must suppress the click, so onUp dispatches
     * at most one CLICK per gesture.
     */
    private boolean _gestureHandled;
    /**
     * Mirrors the last value passed to setPressed, so onWindowFocusChanged can restore it after
     * the superclass runs.
     */
    private boolean _pressed;

    ButtonOverlayView(Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Context context,
                      Orientation orientation, OverlayBindingActionService bindingActionService,
                      RendererFactory rendererFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
                      BitmapUtils bitmapUtils) {

        super(context);

        _bindingService = bindingActionService;
        _rendererFactory = rendererFactory;
        _signalFactory = signalFactory;
        _threadUtils = threadUtils;
        _tracker = new OverlayStartTracker(overlay, article, OverlayType.BUTTON);

        // Both signals are created once per view and exposed by getters, so listeners can
        // subscribe before any event fires.
        _propertyChangeSignal = _signalFactory.createSignal();
        _eventSignal = _signalFactory.createSignal();

        _article        = article;
        _overlay        = overlay;
        _orientation    = orientation;

        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        // Stops at the first match binding; a null bindings list leaves hasMatch false.
        boolean hasMatch = false;
        if (_overlay.bindings != null) {
            for (IOverlayBinding binding : _overlay.bindings) {
                if (binding instanceof MatchOverlayBinding) {
                    hasMatch = true;
                    break;
                }
            }
        }
        _hasMatchBinding = hasMatch;

        // Set up the visual attributes of this view
        setBackgroundColor(0);
        // FIT_XY stretches each state bitmap to the view's bounds regardless of its aspect ratio.
        setScaleType(ScaleType.FIT_XY);
        setPadding(0, 0, 0, 0);

        // Create the gesture listener so it's ready to process touch events when
        // the view becomes ready for interaction
        initializeGestureDetector();

        // Any orientation other than LANDSCAPE, including null, takes the portrait assets.
        if (_orientation == Orientation.LANDSCAPE) {
            _upStateAsset = overlay.landscapeNormalAsset;
            _downStateAsset = overlay.landscapeDownAsset;
        } else { //assume PORTRAIT if everything else fails
            _upStateAsset = overlay.portraitNormalAsset;
            _downStateAsset = overlay.portraitDownAsset;
        }

        if (_upStateAsset != null) {
            _upStateRenderer = _rendererFactory.rendererForAsset(article, _upStateAsset);
        }
        if (_downStateAsset != null) {
            _downStateRenderer = _rendererFactory.rendererForAsset(article, _downStateAsset);
        }

        restoreFromDataStore(dataStore);

        // Create the lifecycle delegate that loads and unloads the button state images
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, _bindingService, signalFactory) {
            // Load hooks call super first and unload hooks call super last, so assets are
            // requested after the delegate handles the transition and released before it does.
            @Override
            public void onNear(int screenHeight, WindowLocation windowLocation) {
                super.onNear(screenHeight, windowLocation);
                loadAssets();
            }

            @Override
            public void onInView() {
                super.onInView();
                loadAssets();
                _tracker.trackView();
            }

            @Override
            public void onFar(int screenHeight, WindowLocation windowLocation) {
                unloadAssets();
                super.onFar(screenHeight, windowLocation);
            }

            @Override
            public void onOutside() {
                unloadAssets();
                super.onOutside();
            }

            @Override
            public void onExitFar() {
                unloadAssets();
                // The pressed state is saved after the images are released and before the delegate
                // finishes leaving, so a view built later for the same overlay can restore it.
                storeIntoDataStore(dataStore);
                super.onExitFar();
            }
        };

        //make sure to restore the state whenever we create a new ButtonView
        restoreFromDataStore(dataStore);

        // A null asset adds 0, so a button with only an up image is charged for one bitmap.
        int memEstimate = 0;
        memEstimate += _upStateAsset == null ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes(_upStateAsset.size.width, _upStateAsset.size.height);
        memEstimate += _downStateAsset == null ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes(_downStateAsset.size.width, _downStateAsset.size.height);
        _memoryEstimate = memEstimate;
    }

    /**
     * Every callback shares _gestureHandled and _isPressedBeforeOnDown, which onDown resets at the
     * start of each touch.
     */
    private void initializeGestureDetector() {
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent ev) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDown");
                // Recorded before setPressed(true), so a drag, pinch or double tap can put back
                // the state from before the touch. For example, a matched button that was already
                // pressed stays pressed after a drag.
                _isPressedBeforeOnDown = isPressed();
                _gestureHandled = false;
                setPressed(true);
                // Tracking starts only when the button was not already pressed, and onUp stops it
                // under the same condition, so each start pairs with a stop.
                if (!_isPressedBeforeOnDown) {
                    _tracker.trackStart(false);
                }
                return true;
            }

            // Handle the long-press of the button
            @Override
            public void onLongPress(MotionEvent ev) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button long press");
                //need to know if a long press happened, as onUp happens after long press
                _gestureHandled = true;
            }

            // Upon letting go of the button, if there was no long-press or double-tap,
            // dispatch the 'onClick' event
            @Override
            public boolean onUp(MotionEvent ev) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onUp");
                // With a match binding, the pressed state from onDown is not cleared here;
                // handleMatch decides it.
                if (!_hasMatchBinding) {
                    setPressed(false);
                }
                // Long press, drag, pinch and double tap set _gestureHandled first, so only a
                // plain tap reaches the dispatch. Setting the flag afterwards keeps a repeated
                // onUp from firing a second CLICK.
                if (!_gestureHandled) {
                    dispatchEvent(OnEventOverlayBinding.Type.CLICK);
                    _gestureHandled = true;
                }
                if (!_isPressedBeforeOnDown) {
                    _tracker.trackStop();
                }
                return false;
            }

            // Handle single-tap of the button. The click itself is detected in onUp.
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onSingleTapUp");
                if (!_hasMatchBinding) {
                    setPressed(false);
                }
                return true;
            }

            @Override
            public void onCancel() {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Cancel?!?");
            }

            // This method is called when the user drags the button. The button doesn't scroll,
            // and its pressed state is restored to what it was before onDown.
            @Override
            public ScrollDescriptor canScroll(Vector2D dxdy) {
                setPressed(_isPressedBeforeOnDown);
                _gestureHandled = true;
                return null;
            }

            // A double tap must not produce a click, so mark the gesture as handled
            // and onUp will not fire the click event.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDoubleTap");
                setPressed(_isPressedBeforeOnDown);
                _gestureHandled = true;
                return true;
            }
        };
    }

    /***
     * Returns the listener created in initializeGestureDetector, which
     * processes the gesture events for this button.
     */
    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        // The same listener receives double-tap callbacks, which lets onDoubleTap suppress the
        // click.
        return _gestureListener;
    }

    /**
     * A pinch that starts on the button cancels its click the same way a drag does. Returning
     * false declines the scale gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        setPressed(_isPressedBeforeOnDown);
        _gestureHandled = true;
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {}

    /**
     * Runs on every onNear and onInView, so repeated calls must be harmless. When every present
     * state is loaded, it only marks the content FULL. Otherwise it refreshes each renderer's
     * priority and starts a render only where no future exists, so a pending or finished render is
     * never restarted.
     */
    private void loadAssets() {

        if (allBitmapsAreLoaded()) {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        } else {

            if (_upStateRenderer != null) {
                _upStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
                if (_upStateFuture == null) {
                    _upStateFuture = startRendering(_upStateRenderer);
                }
            }

            if (_downStateRenderer != null) {
                _downStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
                if (_downStateFuture == null) {
                    _downStateFuture = startRendering(_downStateRenderer);
                }
            }
        }
    }

    /**
     * The caller keeps the returned future so unloadAssets can cancel it.
     */
    private ListenableFuture<RefCountedBitmap> startRendering(final AbstractRenderer renderer) {
        return renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
            @Override
            public void onSuccess(final RefCountedBitmap bitmap) {
                // A bitmap that arrives once the lifecycle state is below NEAR is released at once
                // rather than kept.
                if (_lifecycleDelegate.getLifecycleState().compareTo(IContentLifecycle.LifecycleState.NEAR) < 0) {
                    bitmap.release();
                    return;
                }

                // Identity comparison routes the bitmap to the state whose renderer produced it.
                if (renderer == _downStateRenderer) {
                    _downStateBitmap = bitmap;
                } else if (renderer == _upStateRenderer) {
                    _upStateBitmap = bitmap;
                }

                // Only the last render to finish builds the drawable; with one asset missing, the
                // single render does it. Posting runs the update on the view's thread. With no
                // handler the view is detached, so the update waits for onAttachedToWindow.
                if (allBitmapsAreLoaded()) {
                    if (getHandler() != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                updateDrawable();
                            }
                        });
                    }else{
                        _updateDrawableOnAttach.set(true);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // unloadAssets cancels futures, so cancellation is expected and only other
                // failures are logged.
                if (!(t instanceof java.util.concurrent.CancellationException)) {
                    DpsLog.d(DpsLogCategory.HYPERLINKS, t, "Failed to load button state!");
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(_updateDrawableOnAttach.compareAndSet(true,false)){
            updateDrawable();
        }
    }

    /**
     * A state with no asset counts as loaded. With neither asset this is always true, and
     * loadAssets marks FULL without rendering.
     */
    private boolean allBitmapsAreLoaded() {
        return (_downStateAsset == null || _downStateBitmap != null) &&
                (_upStateAsset == null || _upStateBitmap != null);
    }

    /**
     * The pressed entry goes before the fallback because StateListDrawable picks the first
     * matching entry, and an empty state set matches every state.
     */
    private void updateDrawable() {
        StateListDrawable states = new StateListDrawable();

        if (_downStateBitmap != null) {
            states.addState(new int[] {android.R.attr.state_pressed},
                    new BitmapDrawable(getContext().getResources(), _downStateBitmap.getBitmap()));
        }

        if (_upStateBitmap != null) {
            states.addState(new int[]{}, new BitmapDrawable(getContext().getResources(), _upStateBitmap.getBitmap()));
        }

        setImageDrawable(states);

        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //touch handling is left to the gesture listener
        return false;
    }

    /**
     * Clears the drawable first, so nothing displayed refers to a bitmap being released. Then, for
     * each state, it cancels the future and the renderer and releases the bitmap, nulling each
     * field so a later loadAssets starts fresh renders. It ends by reporting NONE.
     */
    private void unloadAssets() {
        setImageDrawable(null);

        if (_downStateFuture != null) {
            _downStateFuture.cancel(true);
            _downStateFuture = null;
        }
        if(_downStateRenderer != null){
            _downStateRenderer.cancel();
        }

        if (_downStateBitmap != null) {
            _downStateBitmap.release();
            _downStateBitmap = null;
        }

        if (_upStateFuture != null) {
            _upStateFuture.cancel(true);
            _upStateFuture = null;
        }
        if(_upStateRenderer != null){
            _upStateRenderer.cancel();
        }

        if (_upStateBitmap != null) {
            _upStateBitmap.release();
            _upStateBitmap = null;
        }

        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    /**
     * Always returns false and ignores the requested layer type.
     */
    @Override
    public boolean setLayerType(int layerType) {
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // Memory is counted while the view is NEAR or IN_VIEW; every other state reports 0.
        switch (state) {
            case NEAR:
            case IN_VIEW:
                return _memoryEstimate;
        }
        return 0;
    }

    @Override
    public ButtonOverlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    /**
     * Saves the current pressed state for this overlay; called from onExitFar.
     */
    private void storeIntoDataStore(IOverlayDataStore store) {
        final ButtonOverlay data = getData();

        final boolean pressed = isPressed();

        store.storeDataForOverlay(data, pressed);
    }

    private void restoreFromDataStore(IOverlayDataStore store) {
        // Let's try to get the last state of this button
        final Object storedValue = store.retrieveDataForOverlay(getData());

        // Only a Boolean stored value is applied; null or any other type leaves the pressed state
        // as it is.
        if (storedValue instanceof Boolean) {
            setPressed((Boolean) storedValue);
        }
    }

    @Override
    public void handleMatch(MatchOverlayBinding matchOverlayBinding, boolean matches) {
        //only the selected attribute is supported; it maps to the pressed state.
        if (matchOverlayBinding.attributeToSet.equals("selected")) {
            // Routed through postSetPressed, so a call from another thread still updates the view
            // on the main thread.
            postSetPressed(matches);
        }
    }

    @Override
    public Signal<PropertyChange> getPropertyChangeSignal() {
        return _propertyChangeSignal;
    }

    @Override
    public Signal<Event> getEventSignal() {
        return _eventSignal;
    }

    /**
     * Builds a fresh Event for each dispatch, with this view as its source.
     */
    private void dispatchEvent(OnEventOverlayBinding.Type type){
        Event event = new Event();
        event.type = type;
        event.view = this;

        _eventSignal.dispatch(event);
    }

    /**
     * Both binding registration methods are empty, since this view has no child views to bind.
     */
    @Override
    public void registerChildrenForBinding(OverlayBindingActionService service) {

    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService service) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        //the parent class may change the pressed state on focus change, so restore it afterwards.
        boolean pressed = _pressed;
        super.onWindowFocusChanged(hasWindowFocus);
        setPressed(pressed);
    }

    /**
     * Every call updates _pressed, including calls the superclass makes, which is why
     * onWindowFocusChanged reads _pressed before calling super.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        _pressed = pressed;
    }

    /**
     * On the main thread the state is applied at once; otherwise it is posted to the view's
     * message queue and applied later.
     */
    private void postSetPressed(final boolean pressed) {
        if (_threadUtils.isMainThread()) {
            setPressed(pressed);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setPressed(pressed);
                }
            });
        }
    }

}
