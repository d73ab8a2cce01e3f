/*
 * Declares a gesture callback contract that adds three scroll calls (allowScroll, canScroll,
 * doScroll), a cancel callback and an up callback to the usual press, tap, long-press and fling
 * events. It also defines two small value types for passing scroll amounts between these calls.
 * SimpleOnGestureListener gives no-op defaults for every callback, including the double-tap ones,
 * so a subclass overrides only what it needs.
 */
package com.prilano.marketing.folioview.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

public interface OnGestureListener {

    /**
     * Inherits mutable public x and y from android Point; the copy constructor builds a separate
     * object with the same coordinates, so a later change to one does not affect the other.
     */
    class Vector2D extends Point {
        public Vector2D(int x, int y) {
            super(x, y);
        }

        public Vector2D(Vector2D v) {
            super(v.x, v.y);
        }
    }

    /**
     * Both vectors start at (0, 0) and are public and mutable, so an implementation can fill them
     * in place.
     */
    class ScrollDescriptor {
        public Vector2D delta = new Vector2D(0, 0);
        public Vector2D consumed = new Vector2D(0, 0);
    }

    Vector2D allowScroll(Vector2D vector);
    ScrollDescriptor canScroll(Vector2D vector);
    Vector2D doScroll(Vector2D origin, Vector2D delta, ScrollDescriptor descriptor);

    void onCancel();

    boolean onDown(MotionEvent e);
    void onShowPress(MotionEvent e);
    boolean onSingleTapUp(MotionEvent e);
    void onLongPress(MotionEvent e);
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    boolean onUp(MotionEvent e);

    /**
     * By default canScroll and doScroll return null, allowScroll passes the vector through
     * unchanged, and every boolean callback returns false.
     */
    class SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener, OnGestureListener {
        @Override
        public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D vector) {
            return null;
        }

        @Override
        public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D vector) {
            // By default, return the original vector, allowing scroll of the full vector delta
            return vector;
        }

        @Override public Vector2D doScroll(Vector2D origin, Vector2D delta, ScrollDescriptor descriptor) { return null; }

        @Override public void onCancel() { }
        @Override public boolean onDown(MotionEvent e) { return false; }
        @Override public void onShowPress(MotionEvent e) { }
        @Override public boolean onSingleTapUp(MotionEvent e) { return false; }
        @Override public void onLongPress(MotionEvent e) { }
        @Override public boolean onUp(MotionEvent e) { return false; }
        @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
        @Override public boolean onSingleTapConfirmed(MotionEvent e) { return false; }
        @Override public boolean onDoubleTap(MotionEvent e) { return false; }
        @Override public boolean onDoubleTapEvent(MotionEvent e) { return false; }
    }
}
