/*
 * Shows one scrollable frame overlay as a scroll view holding a RelativeLayout, with each child
 * overlay view placed by margins at its bounds for the current orientation. The constructor
 * injects its collaborators, works out the frame and scrollable sizes, and asks the overlay
 * factory for each child, passing itself along. It then sizes the scroll content and wraps the
 * lifecycle in a delegate that handles each event itself before passing it to every child.
 * Children's data lives in a map keyed by their Overlay for as long as this view exists, and layer
 * type and memory estimate are added up from the children.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.ScrollableFrameOverlay;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.folioview.view.ScrollView2D;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * A frame that scrolls its child overlays, laid out on content of the overlay's scrollable size,
 * along the axes the overlay allows. The children load and unload with the frame, and what they
 * keep while away is kept by the frame.
 */
public class ScrollableFrameOverlayView implements IOverlayView, IOverlayDataStore
{
    @Inject
    ViewFactory _viewFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    OverlayFactory _overlayFactory;
    @Inject
    OverlayBindingActionService _bindingService;

    private final Article _article;
    private final ScrollableFrameOverlay _overlay;
    private final ScrollView2D _scrollView;
    /**
     * Holds only the children the factory built, in the order of the orientation's child list;
     * this list drives lifecycle forwarding, layer type and memory estimates.
     */
    private final List<IOverlayView> _children = new ArrayList<IOverlayView>();
    /**
     * A HashMap keyed by Overlay, so lookups depend on Overlay's equals and hashCode; storing a
     * second value for the same overlay replaces the first.
     */
    private final Map<Overlay, Object> _childData = new HashMap<Overlay, Object>();
    private final OverlayLifecycleDelegate _lifecycleDelegate;

    public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, Orientation orientation, SignalFactory signalFactory)
    {
        // The view factory, overlay utilities and overlay factory are used below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _overlay = overlay;

        Rect frameBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
        Rect scrollableBounds = orientation == Orientation.LANDSCAPE ? overlay.landscapeScrollableBounds : overlay.portraitScrollableBounds;
        // With no scrollable bounds for this orientation, the content takes the frame's own size,
        // so neither axis has anything to scroll.
        if (scrollableBounds == null)
        {
            scrollableBounds = new Rect(0, 0, frameBounds.width(), frameBounds.height());
        }

        // The children are placed by their bounds, which are relative to the frame's content.
        RelativeLayout content = new RelativeLayout(context);
        // Only the current orientation's children are built; the other orientation's list is not
        // read.
        for (Overlay child : orientation == Orientation.LANDSCAPE ? overlay.landscapeChildren : overlay.portraitChildren)
        {
            IOverlayView childView = _overlayFactory.contentForOverlay(context, article, child, this, orientation);
            // A child the factory returns null for is skipped entirely: it is neither laid out nor
            // sent lifecycle events.
            if (childView != null)
            {
                Rect bounds = _folioViewUtils.getCurrentOverlayBounds(child, orientation);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
                layoutParams.leftMargin = bounds.left;
                layoutParams.topMargin = bounds.top;
                content.addView(childView.getView(), layoutParams);
                _children.add(childView);
            }
        }

        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setContentDescription(overlay.contentDescriptionForAutomation);

        // An axis that may not scroll keeps the content at the frame's size along it.
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE,
                frameBounds.width(),
                overlay.allowHorizontalScroll ? (float) scrollableBounds.width() / frameBounds.width() : 1.0f,
                frameBounds.height(),
                overlay.allowVerticalScroll ? (float) scrollableBounds.height() / frameBounds.height() : 1.0f);
        // The content's layout size matches the ratios given above; for example, a 400x300 frame
        // with 1200x300 scrollable bounds and only horizontal scroll gives a factor of 3.0 and 1.0
        // and a 1200x300 content layout.
        _scrollView.addView(content, 0, new RelativeLayout.LayoutParams(
                overlay.allowHorizontalScroll ? scrollableBounds.width() : frameBounds.width(),
                overlay.allowVerticalScroll ? scrollableBounds.height() : frameBounds.height()));
        _scrollView.setScalingEnabled(false);
        _scrollView.setDoubletapEnabled(false);
        // Indicators appear only when requested and only on an axis that can scroll.
        _scrollView.setHorizontalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowHorizontalScroll);
        _scrollView.setVerticalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowVerticalScroll);

        // Each override below calls the base delegate first and then sends the same event to every
        // child in list order.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, _bindingService, signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                for (IOverlayView child : _children)
                    child.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int direction, WindowLocation location)
            {
                super.onNear(direction, location);
                for (IOverlayView child : _children)
                    child.getLifecycleDelegate().onNear(direction, location);
            }

            @Override
            public void onFar(int direction, WindowLocation location)
            {
                super.onFar(direction, location);
                for (IOverlayView child : _children)
                    child.getLifecycleDelegate().onFar(direction, location);
            }

            @Override
            public void onOutside()
            {
                super.onOutside();
                for (IOverlayView child : _children)
                    child.getLifecycleDelegate().onOutside();
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                for (IOverlayView child : _children)
                    child.getLifecycleDelegate().onExitFar();
            }

            @Override
            public void onFocus()
            {
                super.onFocus();
                for (IOverlayView child : _children)
                    child.getLifecycleDelegate().onFocus();
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                for (IOverlayView child : _children)
                    child.getLifecycleDelegate().onUnfocus();
            }

            // Reports FULL whatever state the children are in.
            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                return IContentLifecycle.ReadyState.FULL;
            }
        };
    }

    /**
     * Returns null for an overlay whose data was never stored.
     */
    @Override
    public Object retrieveDataForOverlay(Overlay overlay)
    {
        return _childData.get(overlay);
    }

    @Override
    public void storeDataForOverlay(Overlay overlay, Object data)
    {
        _childData.put(overlay, data);
    }

    @Override
    public View getView()
    {
        return _scrollView;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    /**
     * The non-short-circuit |= makes sure every child gets the new layer type; the result is true
     * if any one of them changed.
     */
    @Override
    public boolean setLayerType(int layerType)
    {
        boolean wasChanged = false;
        for (IOverlayView child : _children)
            wasChanged |= child.setLayerType(layerType);
        return wasChanged;
    }

    /**
     * The total of the children's estimates for the given state; with no children it is 0, and the
     * scroll view itself adds nothing.
     */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        int estimate = 0;
        for (IOverlayView child : _children)
            estimate += child.getMemoryEstimate(state);
        return estimate;
    }

    @Override
    public Overlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }
}
