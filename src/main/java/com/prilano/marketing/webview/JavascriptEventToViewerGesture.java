/*
 * Turns touch events reported from page JavaScript into decisions about whether the web view or
 * the central gesture detector owns the current gesture. For touchmove, the gesture target becomes
 * WEBVIEW when the page consumed the move or canScroll allows it. Otherwise, while the target is
 * still UNKNOWN, a task posted to the main thread may hand the gesture to the detector by
 * replaying events to it and cancelling the web view's touch. For end, cancel and leave events, a
 * posted task either sends the web view's up event to the detector as a cancel or replays the down
 * and up events. All shared state lives in the DpsAbstractWebView: its gesture target, the events
 * it hands out and its latest coordinates.
 */
package com.prilano.marketing.webview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.folioview.gesture.FolioViewGestureDetector;

import javax.inject.Inject;

/**
 * Event handler which processes events raised by JavaScript and performs corresponding viewer
 * gestures if JavaScript did not consume them.
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler {

    /**
     * Set through the application graph in the constructor, so it is present before any event is
     * handled.
     */
    @Inject
    FolioViewGestureDetector _centralGestureDetector;

    /**
     * The web view whose gesture target, stored events and coordinates this handler reads and
     * changes.
     */
    private final DpsAbstractWebView _webView;

    public JavascriptEventToViewerGesture(DpsAbstractWebView view) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _webView = view;
    }

    @Override
    public void onJSEvent(String type, final int cx, final int cy, final int dx, final int dy, final boolean consumed) {

        if ("touchstart".equals(type)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
            // The web view's down-returned flag is set at touch start only on API level 15; other
            // levels leave it unchanged.
            if (Build.VERSION.SDK_INT == 15) {
                _webView.setDownReturned(true);
            }
        }

        if ("touchmove".equals(type)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);

            // Once the target is WEBVIEW, the hand-off below no longer runs for this touch,
            // because it requires the target to still be UNKNOWN.
            if (consumed || canScroll(cx, cy, dx, dy)) {
                DpsLog.d(DpsLogCategory.WEBVIEW, "Setting target to WEBVIEW based on touchmove event from JS.");
                _webView.setGestureTarget(GestureTarget.WEBVIEW); // Here, our scroll is being consumed by JS, so we want to set the target as the webview,
                // and then proceed to do nothing else for the rest of the touch.
            }

            if (!consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN) {
                // The hand-off runs later on the main thread, so isDpsHandlingPointer is checked
                // inside the runnable, at the moment the hand-off would happen, rather than when
                // the event arrived.
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Fetched before the ownership check, so the down event is taken
                                // from the web view even when the hand-off is abandoned.
                                MotionEvent motionEvent = _webView.retrieveLatestDownEventForConsumption();

                                // Determine whether central or web view has the gesture right
                                // after web view has notified us that JS didn't consume it.
                                // Otherwise, just forget about it.
                                if (_centralGestureDetector.isDpsHandlingPointer()) {
                                    DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");
                                    _webView.setGestureTarget(GestureTarget.CENTRAL);

                                    // Send the saved down and move event so central can know about the state.
                                    if (motionEvent != null) {
                                        // setLocation moves the event to its raw screen
                                        // coordinates, so the detector receives screen positions
                                        // rather than ones relative to the web view.
                                        motionEvent.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
                                        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                                motionEvent.hashCode(), motionEvent.getAction(),
                                                motionEvent.getX(), motionEvent.getY(),
                                                motionEvent.getRawX(), motionEvent.getRawY());
                                        // The down goes to the detector before the move, and it is
                                        // recycled right after dispatch, so it must not be used
                                        // again.
                                        _centralGestureDetector.onTouchEvent(motionEvent);
                                        motionEvent.recycle();
                                    }

                                    // A synthetic move at the web view's latest coordinates, with
                                    // zero down and event times and no meta state, tells the
                                    // detector where the pointer is now.
                                    motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, _webView.getLatestX(),
                                            _webView.getLatestY(), 0);

                                    DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                            motionEvent.hashCode(), motionEvent.getAction(),
                                            motionEvent.getX(), motionEvent.getY(),
                                            motionEvent.getRawX(), motionEvent.getRawY());
                                    _centralGestureDetector.onTouchEvent(motionEvent);

                                    // Because central has decided that it has the pointer, the web view should cancel its current event by sending a CANCEL motion event.
                                    MotionEvent cancelMotionEvent = MotionEvent.obtain(motionEvent);
                                    // The cancel is a copy of that move, so the web view gets the
                                    // same coordinates with ACTION_CANCEL; both events are
                                    // recycled once delivered.
                                    cancelMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
                                    _webView.consumeTouchEvent(cancelMotionEvent);
                                    cancelMotionEvent.recycle();

                                    motionEvent.recycle();
                                } else {
                                    DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
                                }
                            }
                        });
            }
        } else if ("touchend".equals(type) || "touchcancel".equals(type) || "touchleave".equals(type)) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s", consumed);

            // End-type events are also handled on the main thread, and the gesture target is read
            // when the runnable runs, not when the event arrives.
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // When the page owned the gesture, the up event reaches the detector
                            // only as ACTION_CANCEL, so the detector gets a cancel instead of a
                            // release.
                            if (consumed || _webView.getGestureTarget() == GestureTarget.WEBVIEW) {
                                MotionEvent motionEvent = _webView.retrieveLatestUpEventForConsumption();
                                if (motionEvent != null) {
                                    motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                                    DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                            motionEvent.hashCode(), motionEvent.getAction(),
                                            motionEvent.getX(), motionEvent.getY(),
                                            motionEvent.getRawX(), motionEvent.getRawY());
                                    _centralGestureDetector.onTouchEvent(motionEvent);
                                    motionEvent.recycle();
                                }
                            } else {
                                // Otherwise the down and then the up are replayed to the detector
                                // one more main-loop turn later; either may be null and is then
                                // skipped.
                                new Handler(Looper.getMainLooper()).post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                MotionEvent motionEvent = _webView.retrieveLatestDownEventForConsumption();
                                                if (motionEvent != null) {
                                                    _centralGestureDetector.onTouchEvent(motionEvent);
                                                    motionEvent.recycle();
                                                }
                                                motionEvent = _webView.retrieveLatestUpEventForConsumption();
                                                if (motionEvent != null) {
                                                    _centralGestureDetector.onTouchEvent(motionEvent);
                                                    motionEvent.recycle();
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    @Override
    public boolean canScroll(int currentScrollX, int currentScrollY, int dx, int dy) {
        boolean canScroll = true;
        // Integer division gives the truncated ratio, so steepness is below 1 exactly when |dy| <
        // |dx|: dx=10, dy=3 gives 0 (shallow), dx=2, dy=5 gives 2 (steep), and dx=0 counts as
        // steep through Integer.MAX_VALUE.
        int steepness = dx != 0 ? Math.abs(dy / dx) : Integer.MAX_VALUE;
        // Shallow moves are checked against the horizontal offset, steep moves against the
        // vertical one.
        if (steepness < 1 && _webView.isOffsetX() && (currentScrollX > 0 && dx > 0)
                || (steepness >= 1 && _webView.isOffsetY() && (currentScrollY > 0 && dy > 0))) {
            // Because && binds tighter than ||, there are two whole alternatives, each needing the
            // web view's offset flag for the axis chosen by steepness, a positive current scroll
            // and a positive delta on that axis; a zero or negative delta there yields false.
            canScroll = true;
        } else {
            canScroll = false;
        }

        return canScroll;
    }

}
