/*
 * Renders one state of a multi-state overlay as a ViewGroup whose child overlays are created
 * lazily, the first time the lifecycle delegate receives onInView, onNear, onFar or onOutside. The
 * delegate forwards each lifecycle event to the children, and it turns this view's visibility into
 * blockers on them. Two ContentReadyHandlers gate readiness: one reports this state's ready level,
 * and one lifts the shared blocker that keeps the children hidden. Every child is placed from its
 * unscaled overlay bounds stored in RelativeLayout params, and onMeasure and onLayout multiply
 * those bounds by the current scaling factor. The _children list is shared by all of these steps,
 * so before the first load every loop over it does nothing.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilano.marketing.analytics.overlays.ITrackableOverlay;
import com.prilano.marketing.analytics.overlays.OverlayTracker;
import com.prilano.marketing.content.ContentReadyHandler;
import com.prilano.marketing.content.IContent;
import com.prilano.marketing.content.IPlayableContent;
import com.prilano.marketing.content.IScalableContent;
import com.prilano.marketing.content.LoadPriority;
import com.prilano.marketing.content.delegates.ContentLifecycleDelegate;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.MultiStateOverlay;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A convenience view implementation used by MultiStateOverlays.
 */
public class StateView extends ViewGroup implements IContent, IScalableContent
{
    /**
     * Tells onStateTransitionBegin how the owning overlay's active state is changing, and each
     * value triggers a different action on this view or its children.
     */
    enum ActiveStateChange
    {
        BECOME_ACTIVE,
        BECOME_INACTIVE,
        NONE,
    }

    /**
     * The target anchor scaling factor, used for layout purposes
     */
    private float _anchorScalingFactor = 1.0f;

    /**
     * The current scaling factor
     */
    private float _scalingFactor = 1.0f;

    /**
     * Holds the viewport last passed to setScalingFactor or setViewportWhenScaled, and stays null
     * until one of them runs; addView hands it to children attached later.
     */
    private Rect _childViewport = null;

    private final Article _article;

    /**
     * The state model shown by this view; its id names the view, and its portrait or landscape
     * child list supplies the overlays built on first load.
     */
    private final MultiStateOverlay.State _overlay;

    private final Orientation _orientation;

    OverlayFactory _overlayFactory;

    FolioViewUtils _folioViewUtils;

    ThreadUtils _threadUtils;

    private final OverlayTracker _parentTracker;

    /**
     * Holds the child overlay contents in creation order. It is filled once by
     * initializeChildOverlays and is empty before that.
     */
    private final List<IContent> _children;

    /**
     * Guards initializeChildOverlays so the children are built only once, whichever qualifying
     * lifecycle event arrives first.
     */
    private boolean _isLoaded = false;

    /**
     * Set only when at least one child exists; the field keeps the handler referenced after
     * initializeChildOverlays returns.
     */
    private ContentReadyHandler _partialReadyHandler = null;

    private ContentReadyHandler _fullReadyHandler = null;

    private final ContentLifecycleDelegate _lifecycleDelegate;

    StateView(final Context context, Article article, MultiStateOverlay.State overlay, final IOverlayDataStore store, Orientation orientation, OverlayFactory overlayFactory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker parentTracker, SignalFactory signalFactory)
    {
        super(context);

        _article = article;
        _overlay = overlay;
        _orientation = orientation;
        _overlayFactory = overlayFactory;
        _folioViewUtils = folioViewUtils;
        _threadUtils = threadUtils;
        _parentTracker = parentTracker;

        _children = new ArrayList<IContent>();

        // Each override runs the base behavior first, then forwards the same event to every child;
        // only the four positional events also build the children beforehand.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();

                DpsLog.v(DpsLogCategory.MSO, "StateView onInView() article:%s, state:%s", _article.getId(), _overlay.id);

                // Later calls to this or the other positional events return early at the _isLoaded
                // check, so only the first one builds children.
                initializeChildOverlays(store);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int direction, WindowLocation location)
            {
                super.onNear(direction, location);

                DpsLog.v(DpsLogCategory.MSO, "StateView onNear(%d) article:%s, state:%s", direction, _article.getId(), _overlay.id);

                initializeChildOverlays(store);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onNear(direction, location);
            }

            @Override
            public void onFar(int direction, WindowLocation location)
            {
                super.onFar(direction, location);

                DpsLog.v(DpsLogCategory.MSO, "StateView onFar(%d) article:%s, state:%s", direction, _article.getId(), _overlay.id);

                initializeChildOverlays(store);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onFar(direction, location);
            }

            @Override
            public void onOutside()
            {
                super.onOutside();

                DpsLog.v(DpsLogCategory.MSO, "StateView onOutside() article:%s, state:%s", _article.getId(), _overlay.id);

                initializeChildOverlays(store);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onOutside();
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();

                DpsLog.v(DpsLogCategory.MSO, "StateView onExitFar() article:%s, state:%s", _article.getId(), _overlay.id);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onExitFar();
            }

            @Override
            public void onFocus()
            {
                super.onFocus();

                DpsLog.v(DpsLogCategory.MSO, "StateView onFocus() article:%s, state:%s", _article.getId(), _overlay.id);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onFocus();
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();

                DpsLog.v(DpsLogCategory.MSO, "StateView onUnfocus() article:%s, state:%s", _article.getId(), _overlay.id);

                for (IContent child : _children)
                    child.getLifecycleDelegate().onUnfocus();
            }

            @Override
            protected void setContentVisibility(Object object, int visibility)
            {
                // This state's visibility is mirrored onto the children by adding or removing this
                // view as a blocker; GONE or any other value throws.
                switch (visibility)
                {
                    case View.VISIBLE:
                    {
                        for (IContent child : _children)
                            child.getLifecycleDelegate().removeVisibilityBlocker(StateView.this);

                        break;
                    }
                    case View.INVISIBLE:
                    {
                        for (IContent child : _children)
                            child.getLifecycleDelegate().addVisibilityBlocker(StateView.this);

                        break;
                    }
                    default:
                    {
                        throw new IllegalStateException("Unhandled visibility type: " + visibility);
                    }
                }

                // The children are updated before the base class applies the visibility to this
                // view.
                super.setContentVisibility(object, visibility);
            }
        };
    }

    public String getName()
    {
        return _overlay.id;
    }

    /**
     * The method is synchronized and sets the flag before building, so repeated or concurrent
     * lifecycle calls create the children at most once.
     */
    private synchronized void initializeChildOverlays(final IOverlayDataStore store)
    {
        if (!_isLoaded)
        {
            _isLoaded = true;

            // Only the orientation fixed at construction is used, and a null list yields no
            // children.
            List<Overlay> children = (_orientation == Orientation.PORTRAIT) ? _overlay.portraitChildren : _overlay.landscapeChildren;

            if (children != null)
            {
                for (Overlay child : children)
                {
                    // A null result from the factory skips that overlay, so _children can be
                    // shorter than the model's list.
                    IOverlayView childView = _overlayFactory.contentForOverlay(getContext(), _article, child, store, _orientation);

                    if (childView != null)
                    {
                        _children.add(childView);

                        View androidView = childView.getView();

                        Rect bounds = _folioViewUtils.getCurrentOverlayBounds(child, _orientation);

                        // The params store unscaled bounds: width and height as the size, and left
                        // and top as margins; onMeasure and onLayout scale them later. Example:
                        // bounds (10,20)-(110,70) give a 100x50 size with margins 10 and 20.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
                        layoutParams.leftMargin = bounds.left;
                        layoutParams.topMargin = bounds.top;

                        // This goes through the addView override below, which pushes the current
                        // scaling factor and viewport onto a scalable child before it is attached.
                        addView(androidView, layoutParams);

                        if (androidView instanceof ITrackableOverlay)
                        {
                            ((ITrackableOverlay)androidView).getTracker().setParent(_parentTracker);
                        }
                    }
                }
            }

            // With no children, nothing can report readiness, so the state is marked fully ready
            // at once.
            if (_children.isEmpty())
            {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            }
            else
            {
                // The children list itself is added as a blocker on every child, so all of them
                // stay hidden until the FULL-level handler removes it together.
                for (IContent child : _children)
                    child.getLifecycleDelegate().addVisibilityBlocker(_children);

                // Watches the children at PARTIAL readiness; its show callback marks this state
                // FULL and its hide callback marks it NONE.
                _partialReadyHandler = new ContentReadyHandler(StateView.this, _children, new ContentReadyHandler.ContentReadyListener()
                {
                    @Override
                    public void onShowContent(Object object)
                    {
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                    }

                    @Override
                    public void onHideContent(Object object)
                    {
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
                    }
                }, IContentLifecycle.ReadyState.PARTIAL, _threadUtils);

                // Watches the children at FULL readiness and removes or restores the shared
                // _children blocker, which is what lets the children become visible.
                _fullReadyHandler = new ContentReadyHandler(StateView.this, _children, new ContentReadyHandler.ContentReadyListener()
                {
                    @Override
                    public void onShowContent(Object object)
                    {
                        for (IContent child : _children)
                            child.getLifecycleDelegate().removeVisibilityBlocker(_children);
                    }

                    @Override
                    public void onHideContent(Object object)
                    {
                        for (IContent child : _children)
                            child.getLifecycleDelegate().addVisibilityBlocker(_children);
                    }
                }, IContentLifecycle.ReadyState.FULL, _threadUtils);
            }
        }
    }

    /**
     * The cast holds for every entry because only IOverlayView results from the factory are added.
     * Called before the children exist, it registers nothing.
     */
    void registerChildrenForBinding(OverlayBindingActionService bindingService)
    {
        for (IContent child : _children)
        {
            IOverlayView iOverlayView = (IOverlayView) child;
            bindingService.registerOverlay(iOverlayView.getArticle(), iOverlayView.getData(), iOverlayView.getView());
        }
    }

    /**
     * Mirrors registerChildrenForBinding, but is keyed by article and data only.
     */
    void unregisterChildrenForBinding(OverlayBindingActionService bindingService)
    {
        for (IContent child : _children)
        {
            IOverlayView iOverlayView = (IOverlayView) child;
            bindingService.unregisterOverlay(iOverlayView.getArticle(), iOverlayView.getData());
        }
    }

    /**
     * BECOME_INACTIVE only pauses playable children and leaves focus alone, while NONE unfocuses,
     * and the delegate override forwards that unfocus to each child.
     */
    void onStateTransitionBegin(ActiveStateChange activeStateChange)
    {
        switch (activeStateChange)
        {
            case BECOME_ACTIVE:
            {
                _lifecycleDelegate.onFocus();

                break;
            }
            case BECOME_INACTIVE:
            {
                for (IContent child : _children)
                {
                    if (child instanceof IPlayableContent)
                        ((IPlayableContent)child).getPlayDelegate().pause();
                }

                break;
            }
            case NONE:
            {
                _lifecycleDelegate.onUnfocus();

                break;
            }
        }
    }

    /**
     * Restores full opacity, which a crossfade leaves at 0 on the faded-out view.
     */
    void resetToInitialState()
    {
        setAlpha(1);
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public android.view.View getView()
    {
        return this;
    }

    /**
     * Returns true if at least one child changed its layer type. With no children it returns
     * false, and this view's own layer is never changed here.
     */
    @Override
    public boolean setLayerType(int type)
    {
        boolean wasChanged = false;

        for (IContent child : _children)
        {
            if (((IOverlayView) child).setLayerType(type))
            {
                wasChanged = true;
            }
        }

        return wasChanged;
    }

    /**
     * Adds up the children's estimates for the given state, so the result is 0 before the children
     * are created.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
    {
        int ret = 0;

        for (IContent child : _children)
            ret += child.getMemoryEstimate(lifecycleState);

        return ret;
    }

    /**
     * When the factor is unchanged and the call is not forced, the anchor factor and viewport are
     * not stored either.
     */
    @Override
    public void setScalingFactor(float anchorSF, float sf, Rect viewport, boolean forceUpdate)
    {
        if (forceUpdate || sf != _scalingFactor)
        {
            _anchorScalingFactor = anchorSF;

            _childViewport = viewport;

            _scalingFactor = sf;

            int childCount = getChildCount();

            // Walks the attached Android child views rather than _children, so it reaches any
            // scalable view in this group.
            for (int i = 0; i < childCount; i++)
            {
                View child = getChildAt(i);

                if (child instanceof IScalableContent)
                    ((IScalableContent)child).setScalingFactor(anchorSF, sf, viewport, forceUpdate);
            }

            // Measure and layout both read _scalingFactor, so a new pass is needed.
            requestLayout();
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean forceUpdate)
    {
        // Unlike setScalingFactor, this always stores the viewport and requests layout, with no
        // change check.
        _childViewport = viewport;

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);

            if (child instanceof IScalableContent)
                ((IScalableContent)child).setViewportWhenScaled(_childViewport, forceUpdate);
        }

        requestLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        // Passing forceUpdate true means a child added after scaling, including the lazily created
        // ones, starts at the current factor and viewport.
        if (child instanceof IScalableContent)
            ((IScalableContent)child).setScalingFactor(_anchorScalingFactor, _scalingFactor, _childViewport, true);

        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's measure specs are ignored, and each child gets exact sizes.
        for (IContent child : _children)
        {
            View childView = child.getView();

            // Children are measured at their scaled fixed size.
            android.view.ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();

            // Rounded to whole pixels: with factor 1.5, a stored width of 100 measures the child
            // at exactly 150.
            int fixedWidth = Math.round(_scalingFactor * layoutParams.width);
            int fixedHeight = Math.round(_scalingFactor * layoutParams.height);

            int childWidthSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);

            childView.measure(childWidthSpec, childHeightSpec);
        }

        // This view's own size is the scaled bounds of the parent overlay, so every state covers
        // the same area whatever its children are.
        Rect bounds = _folioViewUtils.getCurrentOverlayBounds(_overlay.parent, _orientation);

        int width = Math.round(_scalingFactor * bounds.width());
        int height = Math.round(_scalingFactor * bounds.height());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        for (IContent child : _children)
        {
            View view = child.getView();

            // GONE children keep their last layout, and only the RelativeLayout params set in
            // initializeChildOverlays get positioned.
            if (view.getVisibility() != GONE)
            {
                android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                if (layoutParams instanceof RelativeLayout.LayoutParams)
                {
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;

                    // The far edges are scaled from the unscaled sums, not from the scaled parts.
                    // Example: factor 1.5, left margin 10 and width 100 give left 15 and right
                    // round(1.5*110)=165, a width of 150 that matches onMeasure.
                    int leftMargin = Math.round(_scalingFactor * relativeLayoutParams.leftMargin);
                    int topMargin = Math.round(_scalingFactor * relativeLayoutParams.topMargin);
                    int rightMargin = Math.round(_scalingFactor * (relativeLayoutParams.leftMargin + relativeLayoutParams.width));
                    int bottomMargin = Math.round(_scalingFactor * (relativeLayoutParams.topMargin + relativeLayoutParams.height));

                    view.layout(leftMargin, topMargin, rightMargin, bottomMargin);
                }
            }
        }
    }
}
