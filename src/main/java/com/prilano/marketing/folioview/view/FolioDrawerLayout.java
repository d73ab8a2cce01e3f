package com.prilano.marketing.folioview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;

/*
 * Drawer layout that decides which touch gestures are consumed by the drawer.
 */
public class FolioDrawerLayout extends DrawerLayout{
    private DpsDrawerListener _drawerListener = null;
    private boolean _forceConsumeGesture = false;
    /**
     * Read once, when the class loads, as a pixel width. MainApplication's context must already be
     * available at that point.
     */
    private static final int SWIPE_OPEN_THRESHOLD = Math.round(MainApplication.getAppContext().getResources().getDimension(R.dimen.drawer_gesture_swipe_threshold));

    public FolioDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // Notify the listener that the drawer is being opened.
    @Override
    public void openDrawer(int gravity) {
        // setDrawerListener must have been called before this; the listener is notified after
        // opening starts.
        super.openDrawer(gravity);
        _drawerListener.onDrawerOpening(gravity);
    }

    // The listener is kept here as well, so that DpsDrawerListener#onDrawerOpening can be called.
    @Override
    public void setDrawerListener(DrawerLayout.DrawerListener listener) {
        super.setDrawerListener(listener);
        // Only DpsDrawerListener instances may be passed; any other listener fails this cast.
        this._drawerListener = (DpsDrawerListener) listener;
    }

    // Consumes gestures starting near the left edge, and all gestures while the left drawer is visible.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean needsConsumption = false;
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // A touch starting near the left edge may open the drawer, so the gesture is consumed.
            if(event.getRawX() < SWIPE_OPEN_THRESHOLD){
                _forceConsumeGesture = true;
            }
        }

        // Once a gesture is consumed, the flag keeps consuming its later events until UP or
        // CANCEL, even if the drawer closes in between.
        if (_forceConsumeGesture || isDrawerVisible(Gravity.LEFT)) {
            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                _forceConsumeGesture = false;
            }else{
                _forceConsumeGesture = true;
            }

            super.onTouchEvent(event);
            needsConsumption = true;
        }

        return needsConsumption;
    }

    // Only intercept touches while the left drawer is visible.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDrawerVisible(Gravity.LEFT) ? super.onInterceptTouchEvent(ev) : false;
    }

    // Measure with exact sizes.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are forced to EXACTLY whatever mode the parent gives, because DrawerLayout
        // rejects measure specs that are not exact.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
        );
    }

    /**
     * Extends {@link DrawerLayout.SimpleDrawerListener} with a callback for when the drawer is being opened.
     */
    public static abstract class DpsDrawerListener extends DrawerLayout.SimpleDrawerListener {
        public abstract void onDrawerOpening(int gravity);
    }
}
