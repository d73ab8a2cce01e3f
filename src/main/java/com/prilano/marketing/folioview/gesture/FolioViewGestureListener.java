package com.prilano.marketing.folioview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.prilano.marketing.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The reader's central gesture handling. On touch down it collects the views under the pointer
 * from the root down (the topmost child at each level) and hands the gesture to them, innermost
 * first: taps to the first that takes them, a drag piece by piece to each scrollable view until
 * nothing of it is left, its flick to the first of the views that took the drag (of all, when none
 * did), a pinch to the first that accepts it. A view whose listener
 * returns false from onDown sits out the gesture. A tap taken on its release (onSingleTapUp) is
 * not confirmed to anyone; taps no view takes go to the unhandled listener.
 */
@Singleton
public class FolioViewGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    private View _root = null;
    private GestureDetector.OnDoubleTapListener _unhandledOnDoubleTapListener = null;

    /** The listeners of the views under the pointer when the gesture began, innermost first. */
    private final List<OnGestureListener> _gestureTargets = new ArrayList<OnGestureListener>();
    /** Those of the gesture targets that took part of the drag. */
    private final List<OnGestureListener> _scrollTargets = new ArrayList<OnGestureListener>();
    private final List<GestureDetector.OnDoubleTapListener> _tapTargets = new ArrayList<GestureDetector.OnDoubleTapListener>();
    private final List<ScaleGestureDetector.OnScaleGestureListener> _scaleTargets = new ArrayList<ScaleGestureDetector.OnScaleGestureListener>();
    private ScaleGestureDetector.OnScaleGestureListener _scaleTarget = null;
    private OnGestureListener.Vector2D _origin = null;
    /** True from a touch down until its up; a down while still true means the last gesture was cancelled. */
    private boolean _gestureActive = false;
    /** Set when a view took the tap on its release, so the confirmed tap goes nowhere else. */
    private boolean _tapHandled = false;
    /** Sub-pixel parts of the drag, carried into the next scroll. */
    private float _remainderX = 0, _remainderY = 0;

    @Inject
    public FolioViewGestureListener() {
    }

    public void setRoot(View root) {
        _root = root;
    }

    public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        _unhandledOnDoubleTapListener = listener;
    }

    /**
     * Walks down from view through the topmost visible child under the point, innermost view first
     * in the returned list.
     */
    private static void collectViewsUnder(View view, float x, float y, List<View> views) {
        views.add(0, view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && UiUtils.childViewHitTest(child, x, y)) {
                    collectViewsUnder(child, x, y, views);
                    return;
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (_gestureActive) {
            for (OnGestureListener listener : _gestureTargets) {
                listener.onCancel();
            }
        }
        _gestureActive = true;
        _gestureTargets.clear();
        _scrollTargets.clear();
        _tapTargets.clear();
        _scaleTargets.clear();
        _scaleTarget = null;
        _tapHandled = false;
        _remainderX = _remainderY = 0;
        _origin = new OnGestureListener.Vector2D((int) e.getRawX(), (int) e.getRawY());

        List<View> views = new ArrayList<View>();
        if (_root != null) {
            collectViewsUnder(_root, e.getRawX(), e.getRawY(), views);
        }
        for (View view : views) {
            OnGestureListener listener = view instanceof HasOnGestureListener ? ((HasOnGestureListener) view).getOnGestureListener() : null;
            if (listener != null) {
                if (!listener.onDown(e)) {
                    continue;
                }
                _gestureTargets.add(listener);
            }
            GestureDetector.OnDoubleTapListener tapListener = view instanceof HasOnDoubleTapListener ? ((HasOnDoubleTapListener) view).getOnDoubleTapListener() : null;
            if (tapListener != null) {
                _tapTargets.add(tapListener);
            }
            if (view instanceof ScaleGestureDetector.OnScaleGestureListener) {
                _scaleTargets.add((ScaleGestureDetector.OnScaleGestureListener) view);
            }
        }
        return !_gestureTargets.isEmpty() || !_tapTargets.isEmpty();
    }

    @Override
    public void onShowPress(MotionEvent e) {
        for (OnGestureListener listener : _gestureTargets) {
            listener.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        _tapHandled = false;
        for (OnGestureListener listener : _gestureTargets) {
            if (listener.onSingleTapUp(e)) {
                _tapHandled = true;
                break;
            }
        }
        return _tapHandled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        _remainderX += distanceX;
        _remainderY += distanceY;
        OnGestureListener.Vector2D delta = new OnGestureListener.Vector2D((int) _remainderX, (int) _remainderY);
        _remainderX -= delta.x;
        _remainderY -= delta.y;

        for (OnGestureListener listener : _gestureTargets) {
            delta = listener.allowScroll(delta);
        }
        for (OnGestureListener listener : _gestureTargets) {
            if (delta.x == 0 && delta.y == 0) {
                break;
            }
            OnGestureListener.ScrollDescriptor descriptor = listener.canScroll(delta);
            if (descriptor != null) {
                listener.doScroll(_origin, delta, descriptor);
                if (!_scrollTargets.contains(listener)) {
                    _scrollTargets.add(listener);
                }
                delta = new OnGestureListener.Vector2D(delta.x - descriptor.consumed.x, delta.y - descriptor.consumed.y);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (OnGestureListener listener : _gestureTargets) {
            listener.onLongPress(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        for (OnGestureListener listener : _scrollTargets.isEmpty() ? _gestureTargets : _scrollTargets) {
            if (listener.onFling(e1, e2, velocityX, velocityY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by FolioViewGestureDetector on the pointer's release; every view of the gesture gets
     * it.
     */
    public boolean onUp(MotionEvent e) {
        _gestureActive = false;
        boolean handled = false;
        for (OnGestureListener listener : _gestureTargets) {
            handled |= listener.onUp(e);
        }
        return handled;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (_tapHandled) {
            return true;
        }
        for (GestureDetector.OnDoubleTapListener listener : _tapTargets) {
            if (listener.onSingleTapConfirmed(e)) {
                return true;
            }
        }
        return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        for (GestureDetector.OnDoubleTapListener listener : _tapTargets) {
            if (listener.onDoubleTap(e)) {
                return true;
            }
        }
        return _unhandledOnDoubleTapListener != null && _unhandledOnDoubleTapListener.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        boolean handled = false;
        for (GestureDetector.OnDoubleTapListener listener : _tapTargets) {
            handled |= listener.onDoubleTapEvent(e);
        }
        return handled;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        for (ScaleGestureDetector.OnScaleGestureListener listener : _scaleTargets) {
            if (listener.onScaleBegin(detector)) {
                _scaleTarget = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return _scaleTarget != null && _scaleTarget.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (_scaleTarget != null) {
            _scaleTarget.onScaleEnd(detector);
            _scaleTarget = null;
        }
    }
}
