/*
 * Routes touch events through a scale detector and the platform gesture detector, so a two-pointer
 * pinch is consumed as scaling while other touches go to normal gesture detection. It also tracks
 * whether a touch sequence is under way, and keeps the scaling flag set until 100 ms after the
 * last finger lifts; a runnable on the main looper clears the flag, and a new down cancels it.
 */
package com.prilano.marketing.folioview.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewGestureDetector extends GestureDetector
{
    private FolioViewGestureListener    _gestureListener;
    private FolioViewScaleGestureDetector _scaleGestureDetector;

    // one handler, so removeCallbacks can cancel what an earlier touch posted
    private final Handler               _handler = new Handler(Looper.getMainLooper());

    private boolean                     _dpsHandlingPointer = false;
    private boolean                     _isScaling = false;
    private Runnable                    _resetIsScaling = new Runnable() {
        @Override
        public void run() {
            _isScaling = false;
        }
    };

    @Inject
    public FolioViewGestureDetector(Context context, FolioViewGestureListener listener)
    {
        super(context, listener);

        if(listener == null)
        {
            throw new IllegalArgumentException("Listener must not be null.");
        }

        // Long-press detection is off, so a held finger reports no long press to the listener.
        this.setIsLongpressEnabled(false);

        this._gestureListener = listener;
        this._scaleGestureDetector = new FolioViewScaleGestureDetector(context, this._gestureListener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;

        // The scale detector sees every event, even ones then passed to the base detector, so it
        // can follow pointers across the whole sequence.
        this._scaleGestureDetector.onTouchEvent(event);

        // A pinch with three pointers fails this test and falls through to the base detector.
        if (this._scaleGestureDetector.isInProgress() && event.getPointerCount() == 2)
        {
            this._isScaling = true;
            consume = true;
        }
        else {
            consume |= super.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        Handler handler = this._handler;

        if (action == MotionEvent.ACTION_DOWN)
        {
            this._dpsHandlingPointer = true;
            this._isScaling = false;
            handler.removeCallbacks(this._resetIsScaling);
        }
        else if (action == MotionEvent.ACTION_UP)
        {
            // onUp is called on top of the base handling, and its result is OR'ed into the return
            // value.
            consume |= this._gestureListener.onUp(event);

            this._dpsHandlingPointer = false;

            // clear the scaling flag after 100 ms
            handler.postDelayed(this._resetIsScaling, 100);
        }
        else if (action == MotionEvent.ACTION_CANCEL)
        {
            this._dpsHandlingPointer = false;
        }

        return consume;
    }

    public boolean isDpsHandlingPointer()
    {
        return this._dpsHandlingPointer;
    }

    public void setDpsHandlingPointer(boolean dpsHandlingPointer)
    {
        this._dpsHandlingPointer = dpsHandlingPointer;
    }

    /**
     * Stays true after a pinch until the delayed reset runs or the next down arrives.
     */
    public boolean isScaling() {
        return this._isScaling;
    }
}
