/*
 * Loads and unloads a WebOverlayView's content on top of the auto-start handling of
 * OverlayLifecycleDelegate. With autostart on and no delay, content loads directly on IN_VIEW and
 * NEAR; otherwise it loads in onAutoStart when autostart is on. Leaving a loaded state for
 * OUTSIDE, EXIT_FAR or losing focus unloads it, and OUTSIDE and EXIT_FAR also reset auto-start.
 * Loads and unloads are posted to the view's queue with any pending one removed, so the latest
 * request wins, and moving from IN_VIEW to NEAR hides the soft keyboard.
 */
package com.prilano.marketing.content.delegates;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.prilano.marketing.content.overlays.OverlayLifecycleDelegate;
import com.prilano.marketing.content.overlays.web.WebOverlayView;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

public class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate {

    private final WebOverlayView _webOverlayView;

    private final Object _loadContentLock = new Object();
    private Runnable _loadRunnable = new Runnable() {
        @Override
        public void run() {
            _webOverlayView.loadContent();
        }
    };
    private Runnable _unloadRunnable = new Runnable() {
        @Override
        public void run() {
            _webOverlayView.unloadContent();
        }
    };
    /**
     * Copies of constructor arguments also given to super, kept for the checks in this class.
     */
    private final int _autoStartDelay;
    private final boolean _shouldAutoStart;

    WebOverlayLifecycleDelegate(final WebOverlayView webOverlayView, boolean shouldAutoStart, int autoStartDelayMs, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
        super(webOverlayView, shouldAutoStart, autoStartDelayMs, executor, activityLifecycleService, signalFactory);
        _webOverlayView = webOverlayView;
        _autoStartDelay = autoStartDelayMs;
        _shouldAutoStart = shouldAutoStart;
    }

    @Override
    public void onAutoStart() {
        super.onAutoStart();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onAutoStart()");
        // With autostart off nothing beyond the base behaviour happens; otherwise the start is
        // tracked with true before the load is posted.
        if (_shouldAutoStart) {
            _webOverlayView.getTracker().trackStart(true);
            loadContent();
        }
    }

    @Override
    protected boolean canAutoStart() {
        // Example: blockers {overlay} allow auto-start, while {overlay, other} or {other} do not;
        // the state must also be IN_VIEW and focused.
        return _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && (_visibilityBlockers.isEmpty() || (_visibilityBlockers.size() == 1 && _visibilityBlockers.contains(_webOverlayView)));
    }

    @Override
    public void onInView() {
        super.onInView();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");

        // Load the content of the WebOverlay if autostart is enabled with no delay
        if (_shouldAutoStart && _autoStartDelay == 0) {
            loadContent();
        }
        // Otherwise mark the content as fully ready so the ready-to-display signal is dispatched
        else {
            // setReadyState dispatches only when the state was not already FULL, so entering
            // IN_VIEW again does not dispatch twice.
            setReadyState(IContentLifecycle.ReadyState.FULL);
        }
    }

    @Override
    public void onNear(int subPriority, WindowLocation location) {
        // Captured before super overwrites _state.
        IContentLifecycle.LifecycleState prevState = _state;
        super.onNear(subPriority, location);
        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");

        // Hide the keyboard and clear focus when coming from IN_VIEW
        if (prevState.ordinal() > IContentLifecycle.LifecycleState.NEAR.ordinal()) {
            InputMethodManager imm = (InputMethodManager) _webOverlayView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_webOverlayView.getWindowToken(), 0);
            _webOverlayView.clearFocus();
        }

        if (_shouldAutoStart && _autoStartDelay == 0) {
            loadContent();
        }
    }

    @Override
    public void onOutside() {
        IContentLifecycle.LifecycleState prevState = _state;
        super.onOutside();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");

        // Only FAR, NEAR and IN_VIEW rank above OUTSIDE, so a repeated onOutside or one after
        // EXIT_FAR posts no unload; auto-start is reset either way.
        if (prevState.ordinal() > IContentLifecycle.LifecycleState.OUTSIDE.ordinal()) {
            unloadContent();
        }

        resetAutoStart();
    }

    @Override
    public void onExitFar() {
        super.onExitFar();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
        unloadContent();

        resetAutoStart();
    }

    @Override
    public void onUnfocus() {
        super.onUnfocus();
        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");

        // If this WebOverlay is in a state past OUTSIDE and autostarts with no delay, force the next reload as opposed to unloading the WebView completely
        if (_state.ordinal() > IContentLifecycle.LifecycleState.OUTSIDE.ordinal() && _shouldAutoStart && _autoStartDelay == 0) {
            _webOverlayView.forceNextReload();
        } else {
            unloadContent();
        }
    }

    private void loadContent() {
        postExclusively(_loadRunnable);
    }

    private void unloadContent() {
        postExclusively(_unloadRunnable);
    }

    /**
     * Example: onInView and then onOutside before the queue runs leaves only the unload posted.
     */
    private void postExclusively(Runnable runnable) {
        // Synchronize load/unload actions so that only the latest one stays posted
        synchronized (_loadContentLock) {
            removeSupercededCallbacks();
            _webOverlayView.post(runnable);
        }
    }

    /**
     * Remove the callbacks that this action effectively supercedes
     */
    private void removeSupercededCallbacks() {
        _webOverlayView.removeCallbacks(_unloadRunnable);
        _webOverlayView.removeCallbacks(_loadRunnable);
    }
}
