package com.prilano.marketing.folioview.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.prilano.marketing.content.IScalableContent;
import com.prilano.marketing.folioview.gesture.HasOnDoubleTapListener;
import com.prilano.marketing.folioview.gesture.HasOnGestureListener;
import com.prilano.marketing.folioview.gesture.OnGestureListener;
import com.prilano.marketing.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolls and zooms its children over a content area made of equal chunks (the articles of a
 * folio, the pages of an article) and can snap to whole chunks. Children are placed by their
 * margin layout params (size, left and top margin) in unscaled content units and laid out at the
 * current scale, which is the scale handed down by the parent times this view's own zoom. Scale
 * and visible viewport are passed on to children that are IScalableContent. The view takes its
 * gestures from the central FolioViewGestureListener: drags it cannot take are left to the views
 * around it.
 */
public class ScrollView2D extends ViewGroup implements IScalableContent, HasOnGestureListener, HasOnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    public interface ScrollListener {
        void onScrollChanged(View scrollView, int newX, int newY, int previousX, int previousY);
    }

    /**
     * Taps go to this listener before the scroll view's own double-tap zoom.
     */
    public static class ScrollView2DGestureListener implements GestureDetector.OnDoubleTapListener {
        @Override public boolean onSingleTapConfirmed(MotionEvent e) { return false; }
        @Override public boolean onDoubleTap(MotionEvent e) { return false; }
        @Override public boolean onDoubleTapEvent(MotionEvent e) { return false; }
    }

    /**
     * Snapping applies while the zoom is at its default: a drag ends on the nearest chunk, a fling
     * on the next one in its direction.
     */
    public enum SnappingType { NONE, HORIZONTAL_ONLY, VERTICAL_ONLY }

    /**
     * ELASTIC lets a drag run past the edge of content larger than the view at half the finger's
     * speed and springs back on release; NONE stops at the edge and leaves the rest of the drag to
     * the views around this one. The vertical axis is always ELASTIC.
     */
    public enum OverscrollType { NONE, ELASTIC }

    public enum ViewportRegion { LEFT, RIGHT, TOP, BOTTOM }

    private static final float DOUBLE_TAP_ZOOM = 2.0f;

    private final OverScroller _scroller;
    private final List<ScrollListener> _scrollListeners = new ArrayList<ScrollListener>();
    private ScrollView2DGestureListener _gestureListener = null;

    private SnappingType _snappingType = SnappingType.NONE;
    private OverscrollType _horizontalOverscrollType = OverscrollType.ELASTIC;
    private int _chunkWidth = 0;
    private int _chunkHeight = 0;
    private float _horizontalChunks = 1.0f;
    private float _verticalChunks = 1.0f;

    private float _anchorScale = 1.0f;
    private float _parentScale = 1.0f;
    private float _zoom = 1.0f;
    private float _minZoom = 1.0f;
    private float _maxZoom = 1.0f;
    private float _defaultZoom = 1.0f;
    /** The visible part of this view given by the parent, in this view's coordinates; null for all of it. */
    private Rect _viewport = null;

    private boolean _scrollingEnabled = true;
    private boolean _scalingEnabled = true;
    private boolean _doubletapEnabled = true;
    /** Set when a fling of this gesture started an animation, so the release does not settle. */
    private boolean _flung = false;

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        _scroller = new OverScroller(context);
    }

    public void addScrollListener(ScrollListener listener) {
        _scrollListeners.add(listener);
    }

    public void setGestureListener(ScrollView2DGestureListener listener) {
        _gestureListener = listener;
    }

    public void setHorizontalOverscrollType(OverscrollType type) {
        _horizontalOverscrollType = type;
    }

    public void setScrollingEnabled(boolean enabled) {
        _scrollingEnabled = enabled;
    }

    public void setScalingEnabled(boolean enabled) {
        _scalingEnabled = enabled;
    }

    public void setDoubletapEnabled(boolean enabled) {
        _doubletapEnabled = enabled;
    }

    /**
     * The content is horizontalChunks by verticalChunks chunks of chunkWidth by chunkHeight
     * unscaled units; the counts may be fractions.
     */
    public void setDimensionsOfScrollableContent(SnappingType snappingType, int chunkWidth, float horizontalChunks, int chunkHeight, float verticalChunks) {
        _snappingType = snappingType;
        _chunkWidth = chunkWidth;
        _horizontalChunks = horizontalChunks;
        _chunkHeight = chunkHeight;
        _verticalChunks = verticalChunks;
    }

    /**
     * Zoom limits relative to the parent's scale; with applyInitial the zoom is set to the initial
     * value at once.
     */
    public void setScalingLimits(float minZoom, float maxZoom, float initialZoom, boolean applyInitial) {
        _minZoom = minZoom;
        _maxZoom = maxZoom;
        _defaultZoom = initialZoom;
        if (applyInitial) {
            setScaleToDefault();
        }
    }

    public void setScaleToDefault() {
        if (_zoom != _defaultZoom) {
            setZoom(_defaultZoom, 0, 0, true);
        }
    }

    /**
     * The current scale: the parent's scale times this view's zoom.
     */
    public float getScale() {
        return _parentScale * _zoom;
    }

    /**
     * The first child, which is the whole content where the view holds a single one.
     */
    public View getContentView() {
        return getChildAt(0);
    }

    public void finishAnimation() {
        _scroller.forceFinished(true);
        removeCallbacks(_animationStep);
    }

    /**
     * Scrolls without animation so that the point (x, y) of the content, in unscaled units, is at
     * the top left, as far as the content reaches.
     */
    public void scrollToScaledPosition(int x, int y) {
        scrollTo(clamp(Math.round(x * getScale()), maxScrollX()), clamp(Math.round(y * getScale()), maxScrollY()));
    }

    /**
     * The index of the chunk at the given edge of the visible area.
     */
    public int getChunkIndex(ViewportRegion region) {
        boolean horizontal = region == ViewportRegion.LEFT || region == ViewportRegion.RIGHT;
        float chunk = (horizontal ? _chunkWidth : _chunkHeight) * getScale();
        int chunks = (int) Math.ceil(horizontal ? _horizontalChunks : _verticalChunks);
        int edge;
        switch (region) {
            case LEFT: edge = getScrollX(); break;
            case RIGHT: edge = getScrollX() + Math.max(getWidth(), 1) - 1; break;
            case TOP: edge = getScrollY(); break;
            default: edge = getScrollY() + Math.max(getHeight(), 1) - 1; break;
        }
        return clamp((int) Math.floor(edge / chunk), chunks - 1);
    }

    //
    // IScalableContent
    //

    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport, boolean scalingEnded) {
        _anchorScale = anchorScalingFactor;
        _parentScale = scalingFactor;
        _viewport = viewport;
        requestLayout();
        updateChildren(true, scalingEnded);
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean manual) {
        _viewport = viewport;
        updateChildren(false, manual);
    }

    /**
     * Hands each scalable child its part of the visible area and, with withScale, the scale.
     */
    private void updateChildren(boolean withScale, boolean flag) {
        Rect visible = _viewport != null ? new Rect(_viewport) : new Rect(0, 0, getWidth(), getHeight());
        visible.offset(getScrollX(), getScrollY());
        float scale = getScale();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IScalableContent) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                Rect childRect = new Rect(Math.round(lp.leftMargin * scale), Math.round(lp.topMargin * scale),
                        Math.round((lp.leftMargin + lp.width) * scale), Math.round((lp.topMargin + lp.height) * scale));
                Rect childViewport = new Rect();
                UiUtils.setChildViewportRectRelativeToParentViewportRect(childRect, visible, childViewport);
                if (withScale) {
                    ((IScalableContent) child).setScalingFactor(_anchorScale * _defaultZoom, scale, childViewport, flag);
                } else {
                    ((IScalableContent) child).setViewportWhenScaled(childViewport, flag);
                }
            }
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof IScalableContent) {
            ((IScalableContent) child).setScalingFactor(_anchorScale * _defaultZoom, getScale(), null, true);
        }
    }

    //
    // Layout
    //

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float scale = getScale();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(Math.round(lp.width * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(lp.height * scale), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float scale = getScale();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            child.layout(Math.round(lp.leftMargin * scale), Math.round(lp.topMargin * scale),
                    Math.round((lp.leftMargin + lp.width) * scale), Math.round((lp.topMargin + lp.height) * scale));
        }
    }

    //
    // Scrolling
    //

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ScrollListener listener : _scrollListeners) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
        updateChildren(false, true);
    }

    /**
     * Moves one frame of the running snap or fling.
     */
    private final Runnable _animationStep = new Runnable() {
        @Override
        public void run() {
            if (_scroller.computeScrollOffset()) {
                scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };

    private void startAnimation() {
        removeCallbacks(_animationStep);
        postOnAnimation(_animationStep);
    }

    private int maxScrollX() {
        return Math.max(0, Math.round(_chunkWidth * _horizontalChunks * getScale()) - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, Math.round(_chunkHeight * _verticalChunks * getScale()) - getHeight());
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /**
     * How much of a move of delta from position the axis takes: up to its edge, or all of it past
     * the edge when the axis is elastic.
     */
    private static int consumable(int position, int delta, int max, OverscrollType overscroll) {
        if (overscroll == OverscrollType.ELASTIC && max > 0) {
            return delta;
        }
        return clamp(position + delta, max) - position;
    }

    /**
     * The move for the consumed part: past the edge of an elastic axis at half speed.
     */
    private static int movement(int position, int consumed, int max) {
        int target = position + consumed;
        return (target < 0 || target > max) ? consumed / 2 : consumed;
    }

    private boolean snaps(boolean horizontal) {
        return _zoom == _defaultZoom && _snappingType == (horizontal ? SnappingType.HORIZONTAL_ONLY : SnappingType.VERTICAL_ONLY);
    }

    private int snapped(int position, int max, int chunk, boolean horizontal, int towards) {
        if (!snaps(horizontal)) {
            return clamp(position, max);
        }
        float scaledChunk = chunk * getScale();
        int index = towards == 0 ? Math.round(position / scaledChunk) : (int) Math.floor(position / scaledChunk) + (towards > 0 ? 1 : 0);
        return clamp(Math.round(index * scaledChunk), max);
    }

    private void animateTo(int x, int y) {
        if (x != getScrollX() || y != getScrollY()) {
            _scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
            startAnimation();
        }
    }

    //
    // Zooming
    //

    /**
     * Zooms within the limits, keeping the content point at (focusX, focusY) of this view in place.
     */
    private void setZoom(float zoom, float focusX, float focusY, boolean ended) {
        zoom = Math.max(_minZoom, Math.min(_maxZoom, zoom));
        float ratio = zoom / _zoom;
        _zoom = zoom;
        int x = Math.round((getScrollX() + focusX) * ratio - focusX);
        int y = Math.round((getScrollY() + focusY) * ratio - focusY);
        requestLayout();
        scrollTo(clamp(x, maxScrollX()), clamp(y, maxScrollY()));
        updateChildren(true, ended);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return _scalingEnabled;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        int[] location = new int[2];
        getLocationInWindow(location);
        setZoom(_zoom * detector.getScaleFactor(), detector.getFocusX() - location[0], detector.getFocusY() - location[1], false);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        updateChildren(true, true);
    }

    //
    // Gestures
    //

    private final OnGestureListener.SimpleOnGestureListener _onGestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            finishAnimation();
            _flung = false;
            return true;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D vector) {
            if (!_scrollingEnabled) {
                return null;
            }
            ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.consumed.x = consumable(getScrollX(), vector.x, maxScrollX(), _horizontalOverscrollType);
            descriptor.consumed.y = consumable(getScrollY(), vector.y, maxScrollY(), OverscrollType.ELASTIC);
            descriptor.delta.x = movement(getScrollX(), descriptor.consumed.x, maxScrollX());
            descriptor.delta.y = movement(getScrollY(), descriptor.consumed.y, maxScrollY());
            return (descriptor.consumed.x == 0 && descriptor.consumed.y == 0) ? null : descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D origin, Vector2D delta, ScrollDescriptor descriptor) {
            scrollBy(descriptor.delta.x, descriptor.delta.y);
            return descriptor.delta;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean horizontal = Math.abs(velocityX) > Math.abs(velocityY);
            int towards = -(int) Math.signum(horizontal ? velocityX : velocityY);
            int position = horizontal ? getScrollX() : getScrollY();
            int max = horizontal ? maxScrollX() : maxScrollY();
            if (!_scrollingEnabled || max == 0 || (towards > 0 ? position >= max : position <= 0)) {
                return false;
            }
            _flung = true;
            if (snaps(horizontal)) {
                animateTo(horizontal ? snapped(position, max, _chunkWidth, true, towards) : getScrollX(),
                        horizontal ? getScrollY() : snapped(position, max, _chunkHeight, false, towards));
            } else {
                _scroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY, 0, maxScrollX(), 0, maxScrollY());
                startAnimation();
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            if (!_flung) {
                animateTo(snapped(getScrollX(), maxScrollX(), _chunkWidth, true, 0), snapped(getScrollY(), maxScrollY(), _chunkHeight, false, 0));
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return _gestureListener != null && _gestureListener.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (_gestureListener != null && _gestureListener.onDoubleTap(e)) {
                return true;
            }
            if (!_doubletapEnabled || !_scalingEnabled) {
                return false;
            }
            int[] location = new int[2];
            getLocationOnScreen(location);
            setZoom(_zoom != _defaultZoom ? _defaultZoom : _defaultZoom * DOUBLE_TAP_ZOOM, e.getRawX() - location[0], e.getRawY() - location[1], true);
            return true;
        }
    };

    @Override
    public OnGestureListener getOnGestureListener() {
        return _onGestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _onGestureListener;
    }
}
