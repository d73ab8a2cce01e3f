/*
 * Shows an image-pan overlay by picking the asset and initial viewport for the given orientation
 * and wrapping the asset in a content view. A raster asset gets one asset view; a PDF asset gets a
 * crossfade between a regular view and a viewport-rendered view. The content sits at full asset
 * size inside a two-dimensional scroll view, whose scale limits and start position come from the
 * overlay bounds. A lifecycle delegate forwards visibility events to the content's own delegate.
 * The overlay starts disabled with its content hidden: a single tap enables panning and scaling,
 * and a double tap or losing focus disables it and resets scale and position.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.AssetView;
import com.prilano.marketing.content.CrossfadeView;
import com.prilano.marketing.content.IContent;
import com.prilano.marketing.content.LoadPriority;
import com.prilano.marketing.content.RendererFactory;
import com.prilano.marketing.content.delegates.ContentLifecycleDelegate;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.ImagePanOverlay;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.PdfAsset;
import com.prilano.marketing.foliomodel.RasterAsset;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.folioview.view.ScrollView2D;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.factories.ViewFactory;

import javax.inject.Inject;

public class ImagePanOverlayView implements IOverlayView
{

    @Inject
    ViewFactory _viewFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    RendererFactory _rendererFactory;
    
    private final Article _article;
    private final ImagePanOverlay _overlay;
    private final ScrollView2D _scrollView;
    private final boolean _scalingEnabled;
    private final IContent _contentView;
    private final int _initialScrollX;
    private final int _initialScrollY;
    private final ContentLifecycleDelegate _lifecycleDelegate;
    
    
    public ImagePanOverlayView(Context context, Article article, ImagePanOverlay overlay, Orientation orientation, SignalFactory signalFactory)
    {
        if (context == null || article == null || overlay == null || orientation == null) {
            throw new IllegalArgumentException("Context, article, overlay, and orientation must not be null");
        }

        Rect initialViewport;
        Asset asset;
        
        // Injection has to run before the injected factories and utilities are used further down,
        // or they would still be null.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        
        _article = article;
        _overlay = overlay;
        
        // A missing initial viewport falls back to the whole asset, so a 2000x1500 asset starts
        // from Rect(0, 0, 2000, 1500).
        if (orientation == Orientation.LANDSCAPE) {
            asset = _overlay.landscapeAsset;
            initialViewport = _overlay.landscapeInitialViewport == null ? new Rect(0, 0, asset.size.width, asset.size.height) : _overlay.landscapeInitialViewport;
        } else if (orientation == Orientation.PORTRAIT) {
            asset = _overlay.portraitAsset;
            initialViewport = _overlay.portraitInitialViewport == null ? new Rect(0, 0, asset.size.width, asset.size.height) : _overlay.portraitInitialViewport;
        } else {
            throw new IllegalArgumentException("Unexpected orientation: " + orientation);
        }

        
        if (asset instanceof RasterAsset) {
            
            /* Create single asset view that will display raster content */
            _contentView = new AssetView(context, 
                    asset,
                    _rendererFactory.rendererForAsset(article, asset),
                    LoadPriority.ContentType.OVERLAY,
                    signalFactory);
            
        } else if (asset instanceof PdfAsset) {
        
            /* Create two asset views for the pdf asset and crossfade from the regular rendering to the viewport rendering */
            AssetView lowResAssetView = new AssetView(context,
                    asset,
                    _rendererFactory.rendererForAsset(article, asset),
                    LoadPriority.ContentType.OVERLAY,
                    signalFactory);

            // The second view renders through the PDF-specific renderer at OVERLAY_VIEWPORT
            // priority, and the crossfade view combines it with the regular rendering.
            AssetView highResAssetView = new AssetView(context, 
                    asset,
                    _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, true), 
                    LoadPriority.ContentType.OVERLAY_VIEWPORT,
                    signalFactory);
            
            _contentView = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, null, lowResAssetView, highResAssetView, signalFactory, 200);
            
        } else {
            throw new IllegalArgumentException("Unhandled asset type " + asset);
        }

        // Each forwarding override calls super first and then passes the same event to the content
        // view's delegate. The ready state is reported as FULL whatever the content has loaded.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
            
            @Override
            public void onInView()
            {
                super.onInView();
                ImagePanOverlayView.this._contentView.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int memCacheThreshold, WindowLocation windowLocation)
            {
                super.onNear(memCacheThreshold, windowLocation);
                ImagePanOverlayView.this._contentView.getLifecycleDelegate().onNear(memCacheThreshold, windowLocation);
            }

            @Override
            public void onFar(int memCacheThreshold, WindowLocation windowLocation)
            {
                super.onFar(memCacheThreshold, windowLocation);
                ImagePanOverlayView.this._contentView.getLifecycleDelegate().onFar(memCacheThreshold, windowLocation);
            }
            
            @Override
            public void onOutside()
            {
                super.onOutside();
                ImagePanOverlayView.this._contentView.getLifecycleDelegate().onOutside();
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                ImagePanOverlayView.this._contentView.getLifecycleDelegate().onExitFar();
            }

            // Focus only runs the base behaviour; enabling waits for a single tap.
            @Override
            public void onFocus() {
                super.onFocus();
            }
            
            // Losing focus disables the overlay, hiding the content again and restoring the
            // initial scale and scroll position.
            @Override
            public void onUnfocus() {
                super.onUnfocus();
                ImagePanOverlayView.this.setOverlayEnabled(false);
            }
            
            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                return IContentLifecycle.ReadyState.FULL;
            }
            
        };
        
        
        /* Scrollview containing scalable, cropped content view */
        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);
        
        // The ratios are asset size over overlay size in float division, so a 2000-wide asset in a
        // 500-wide overlay gives a horizontal ratio of 4.0.
        final Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(_overlay, orientation);
        final float overlayWidth = overlayBounds.width();
        final float overlayHeight = overlayBounds.height();
        final float horizontalContentRatio = asset.size.width / overlayWidth;
        final float verticalContentRatio = asset.size.height / overlayHeight;

        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, 
                overlayBounds.width(),
                horizontalContentRatio,
                overlayBounds.height(), 
                verticalContentRatio);

        // Smallest scale at which the asset still covers the overlay, never above 1
        final float minScale = Math.min(Math.max(overlayWidth / asset.size.width, overlayHeight / asset.size.height), 1.0f);
        // Scale at which the initial viewport covers the overlay, kept between minScale and 1
        final float initialScale = Math.min(Math.max(Math.max(overlayWidth / initialViewport.width(), overlayHeight / initialViewport.height()), minScale), 1.0f);
        
        /* Add the content view to the scroll view at the asset's full size */
        _scrollView.addView(_contentView.getView(), 0, new RelativeLayout.LayoutParams(asset.size.width, asset.size.height));
        
        /* Scaling is only allowed when the asset can be shown smaller than its full size */
        _scalingEnabled = (minScale != 1.0f);
        // The flag is kept because re-enabling restores it, while disabling always forces scaling
        // off. For example, a 400x300 asset in a 500x400 overlay gives max(1.25, 1.33) clamped to
        // 1, so scaling stays off.
        _scrollView.setScalingEnabled(_scalingEnabled);
        // Worked example: a 500x400 overlay over a 2000x1000 asset gives minScale max(0.25, 0.4) =
        // 0.4. A 1000x800 initial viewport gives initialScale max(0.5, 0.5) = 0.5, which lies
        // inside [0.4, 1]. The maximum scale is 1, the asset's full size.
        _scrollView.setScalingLimits(minScale, 1.0f, initialScale, true);
        // Double tap is turned off in the scroll view here and handled by the gesture listener
        // below instead.
        _scrollView.setDoubletapEnabled(false);
        // The start position shifts the viewport corner by the anchor point times the overlay size
        // times (scale - 1), so at scale 1 there is no shift. With left 300, overlay width 500,
        // anchor x 0.5 and scale 0.5, the result is 300 - 125 = 175. The int cast truncates.
        _initialScrollX = (int)(initialViewport.left + (overlayWidth * _overlay.anchorPoint.x * (initialScale - 1.0f)));
        _initialScrollY = (int)(initialViewport.top + (_overlay.anchorPoint.y * overlayHeight * (initialScale - 1.0f)));

        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);
        _scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // A double tap only disables while the content is visible; otherwise false reports
                // the tap as not handled.
                if (_scrollView.getContentView().getVisibility() == View.VISIBLE) {
                    setOverlayEnabled(false);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Only INVISIBLE enables, so a content view in any other visibility state ignores
                // single taps.
                if (_scrollView.getContentView().getVisibility() == View.INVISIBLE) {
                    setOverlayEnabled(true);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The overlay starts disabled, which adds the visibility blocker and moves the scroll view
        // to the initial position before the view is shown.
        setOverlayEnabled(false);
        
    }
    
    
    /* Enable or disable the overlay, toggling the content view's visibility and the scrollview's touch handling.
     * The overlay blocks its content's visibility while disabled, so that content which loads then stays hidden.
     * Disabling also resets the scale and scrolls back to the initial position. */
    private void setOverlayEnabled(boolean enabled) {
        
        // The blocker is keyed by this overlay, so each enable removes exactly the blocker that
        // the previous disable added.
        if (enabled) {
            _contentView.getLifecycleDelegate().removeVisibilityBlocker(this);
            _scrollView.setScrollingEnabled(true);
            _scrollView.setScalingEnabled(_scalingEnabled);
        } else {
            _contentView.getLifecycleDelegate().addVisibilityBlocker(this);
            _scrollView.setScrollingEnabled(false);
            _scrollView.setScalingEnabled(false);
            // The scale is reset and any running animation is finished before scrolling back to
            // the stored initial position.
            _scrollView.setScaleToDefault();
            _scrollView.finishAnimation();
            _scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);
        }
    }
    
    
    @Override
    public View getView()
    {
        // The scroll view is returned, not the content view, because the scroll view is the parent
        // that handles panning and taps.
        return _scrollView;
    }


    @Override
    public IContentLifecycle getLifecycleDelegate() 
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        // The layer type is applied to the content view, which is the crossfade view for PDF
        // assets, not to the scroll view.
        return _contentView.setLayerType(layerType);
    }


    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
    {
        // The memory estimate comes entirely from the content view; the scroll view adds nothing
        // to it.
        return _contentView.getMemoryEstimate(lifecycleState);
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
