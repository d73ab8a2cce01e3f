package com.prilano.marketing.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

public final class UiUtils {

    /**
     * Scales by xdpi over DENSITY_DEFAULT (160) and rounds to the nearest pixel. For example, xdpi
     * 320 and 10dp give 20px.
     */
    public static int dpToPx(DisplayMetrics displayMetrics, float dp) {
        return Math.round((displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT) * dp);
    }

    /**
     * scaledDensity includes the user's font scale. For example, 14sp at 2.0 gives 28px.
     */
    public static int spToPx(DisplayMetrics displayMetrics, float sp) {
        return Math.round(sp * displayMetrics.scaledDensity);
    }

    @SuppressLint("NewApi")
    public static void postInvalidateWithCompatibility(View view) {
        // postInvalidateOnAnimation exists from API 16. The lint suppression relies on this check.
        if (Build.VERSION.SDK_INT >= 16) {
            view.postInvalidateOnAnimation();
        } else {
            view.postInvalidate();
        }
    }

    public static void postVisibility(final View view, final int visibility) {
        // Views may only be changed on the main thread. From any other thread the change is
        // posted, so this method returns before the visibility changes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.setVisibility(visibility);
        } else {
            view.post(new Runnable() {

                @Override
                public void run() {
                    view.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * x and y must be screen coordinates. They are truncated to int, and Rect.contains excludes
     * the right and bottom edges.
     */
    public static boolean childViewHitTest(View childView, float x, float y) {
        // hit test the child's on-screen rectangle
        Rect childHitRect = new Rect();
        int[] location = new int[2];
        childView.getLocationOnScreen(location);

        childHitRect.left = location[0];
        childHitRect.right = location[0] + childView.getWidth();
        childHitRect.top = location[1];
        childHitRect.bottom = location[1] + childView.getHeight();
        return childHitRect.contains((int) x, (int) y);
    }

    /**
    * Compute the child viewport rectangle which is relative to the parent's top left hand corner.
    * 
    * @param parentRect the rectangle of the parent view getLocationOnScreen.
    * @param parentViewport the visible area of the parent view.
    * @param childViewport the visible area of the child view.
    */
    public static void setChildViewportRectRelativeToParentViewportRect(Rect parentRect, Rect parentViewport, Rect childViewport) {
        if (childViewport == null) {
            throw new IllegalArgumentException("Child Viewport should not be null");
        }
        
        // A null parent viewport, or no overlap with the parent rect, yields an empty rect.
        if (parentViewport == null) {
            childViewport.set(0, 0, 0, 0);
        } else {
            // Find the intersection of the parent view's viewport and the
            // parent view's total rectangle. Then translate the viewport rectangle
            // of the parent view to be relative to the parent's top left corner.
            if (childViewport.setIntersect(parentViewport, parentRect)) {
                // For example, a parent at (100,200)-(400,600) with visible area
                // (100,250)-(300,400) gives a child viewport of (0,50)-(200,200).
                childViewport.offset(-parentRect.left, -parentRect.top);
            } else {
                childViewport.set(0, 0, 0, 0);
            }
        }
    }
    
    
}
