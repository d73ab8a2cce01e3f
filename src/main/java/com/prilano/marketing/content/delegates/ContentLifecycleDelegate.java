/*
 * Tracks one content item's place in the viewing window, its focus, its ready state and its
 * visibility blockers, and derives a LoadPriority from content type, state and sub-priority.
 * Callers drive it through onOutside, onFar, onNear, onInView and onExitFar; the positional calls
 * set _state and _location first and then call updateLoadPriority, which reads _state, so that
 * order matters. A ready-state change dispatches the content through a signal whose handlers are
 * mirrored in a set, and onExitFar drops the priority and all those handlers. Visibility blockers
 * form a set where only the first add and the last remove touch the view and fire the visibility
 * signal.
 */
package com.prilano.marketing.content.delegates;

import android.view.View;

import com.prilano.marketing.content.IContent;
import com.prilano.marketing.content.LoadPriority;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

public class ContentLifecycleDelegate implements IContentLifecycle {

    /**
     * Starts at OUTSIDE; the enum order EXIT_FAR, OUTSIDE, FAR, NEAR, IN_VIEW is compared by
     * ordinal in subclasses, so reordering it changes their load and unload decisions.
     */
    protected LifecycleState _state = LifecycleState.OUTSIDE;
    /**
     * Null while OUTSIDE or EXIT_FAR, the caller's location for FAR and NEAR, and IN_VIEW for
     * IN_VIEW.
     */
    protected WindowLocation _location = null;
    /**
     * Null until the first onFar, onNear or onInView and again after onExitFar, so getLoadPriority
     * can return null.
     */
    protected LoadPriority _loadPriority;
    protected boolean _isFocused = false;
    /**
     * Blockers are matched by equals and hashCode, so adding the same object twice counts as one
     * blocker.
     */
    protected final Set<Object> _visibilityBlockers = new HashSet<>();
    protected ReadyState _readyState = ReadyState.NONE;
    protected final IContent _content;
    protected final LoadPriority.ContentType _contentType;
    private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
    /**
     * Mirrors what was added to the signal so each handler is added to it or removed from it at
     * most once.
     */
    private final Set<Signal.Handler<IContent>> _readyToDisplayHandlers;
    private final SignalFactory.SignalImpl<Integer> _changingVisibilitySignal;

    public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        _content = content;
        _contentType = contentType;
        _readyToDisplaySignal = signalFactory.createSignal();
        _readyToDisplayHandlers = new HashSet<>();
        _changingVisibilitySignal = signalFactory.createSignal();
    }

    @Override
    public void onOutside() {
        _state = LifecycleState.OUTSIDE;
        _location = null;
    }

    @Override
    public void onFar(int subPriority, WindowLocation location) {
        _state = LifecycleState.FAR;
        _location = location;
        updateLoadPriority(subPriority);
    }

    @Override
    public void onNear(int subPriority, WindowLocation location) {
        _state = LifecycleState.NEAR;
        _location = location;
        updateLoadPriority(subPriority);
    }

    @Override
    public void onInView() {
        _state = LifecycleState.IN_VIEW;
        _location = WindowLocation.IN_VIEW;
        // IN_VIEW always uses sub-priority 0.
        updateLoadPriority(0);
    }

    @Override
    public void onExitFar() {
        _state = LifecycleState.EXIT_FAR;
        _location = null;

        // Clear the content's load priority and remove all of its ready-to-render listeners
        _loadPriority = null;
        // The signal and the mirror set are cleared together; clearing only the set would let a
        // later add put a handler on the signal twice.
        _readyToDisplaySignal.removeAll();
        _readyToDisplayHandlers.clear();
    }

    @Override
    public void onFocus() {
        _isFocused = true;
    }

    @Override
    public void onUnfocus() {
        _isFocused = false;
    }

    @Override
    public synchronized LifecycleState getLifecycleState() {
        return _state;
    }

    public synchronized WindowLocation getWindowLocation() {
        return _location;
    }

    @Override
    public synchronized boolean isFocused() {
        return _isFocused;
    }

    @Override
    public void setReadyState(ReadyState readyState) {
        // Dispatch runs inside the lock, so handlers run while this delegate's monitor is held.
        // Example: NONE to PARTIAL dispatches, PARTIAL to PARTIAL does not, PARTIAL to FULL
        // dispatches again.
        synchronized (this) {
            if (_readyState != readyState) {
                _readyState = readyState;
                _readyToDisplaySignal.dispatch(_content);
            }
        }
    }

    public synchronized LoadPriority getLoadPriority() {
        return _loadPriority;
    }

    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        // Set.add returns false for a handler that is already registered, so the signal gets it
        // only once.
        if (_readyToDisplayHandlers.add(handler)) {
            _readyToDisplaySignal.add(handler);
        }
    }

    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        if (_readyToDisplayHandlers.remove(handler)) {
            _readyToDisplaySignal.remove(handler);
        }
    }

    @Override
    public ReadyState getReadyState() {
        synchronized (this) {
            return _readyState;
        }
    }

    @Override
    public boolean addVisibilityBlocker(Object blocker) {
        boolean wasAdded = false;

        // Example: adding A hides the view and returns true; adding B then returns false with no
        // view change, and adding A again also returns false.
        if (_visibilityBlockers.add(blocker) && _visibilityBlockers.size() == 1) {
            // Make the content's view invisible when the first blocker is added
            setContentVisibility(blocker, View.INVISIBLE);
            wasAdded = true;
        }

        return wasAdded;
    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker) {
        boolean wasRemoved = false;

        // Continuing the example: removing A leaves B, so nothing changes and false is returned;
        // removing B empties the set, shows the view and returns true. Removing an unknown blocker
        // returns false.
        if (_visibilityBlockers.remove(blocker) && _visibilityBlockers.isEmpty()) {
            // Make the content's view visible if there are no remaining blockers
            setContentVisibility(blocker, View.VISIBLE);
            wasRemoved = true;
        }

        return wasRemoved;
    }

    /**
     * Set the visibility of the content's view and dispatch the changing visibility signal
     */
    protected void setContentVisibility(Object blocker, int visibility) {
        // The view is updated before listeners receive the View constant, INVISIBLE or VISIBLE,
        // boxed as an Integer.
        _content.getView().setVisibility(visibility);
        _changingVisibilitySignal.dispatch(visibility);
    }

    @Override
    public Signal<Integer> getChangingVisibilitySignal() {
        return _changingVisibilitySignal;
    }

    /**
     * Recreate the load priority when the content type, lifecycle state or sub-priority changed
     */
    protected void updateLoadPriority(int subPriority) {
        // Keeps the existing object when all three fields match. Example: onNear(2) twice keeps
        // one instance, onNear(3) or a move from NEAR to FAR creates a new one.
        if (_loadPriority == null
                || _loadPriority.getContentType() != _contentType
                || _loadPriority.getLifecycleState() != _state
                || _loadPriority.getSubPriority() != subPriority) {
            _loadPriority = new LoadPriority(_contentType, _state, subPriority);
        }
    }
}
