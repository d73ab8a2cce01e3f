/*
 * Turns folio overlay model objects into IOverlayView instances for a given article, orientation
 * and data store. contentForOverlay picks a builder by the overlay's runtime type. Image overlays
 * may be layered into a crossfade of thumbnail, main and viewport views. Hyperlink overlays are
 * rewritten as button overlays and built through the button path. Collaborators are injected into
 * fields after construction, so every method relies on injection having finished.
 * MultiStateOverlayView receives the factory itself, which gives it access to createStateView.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.analytics.overlays.OverlayTracker;
import com.prilano.marketing.content.LoadPriority;
import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.content.RendererFactory;
import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.content.overlays.web.WebOverlayView;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.AudioOverlay;
import com.prilano.marketing.foliomodel.ButtonOverlay;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.HyperlinkOverlay;
import com.prilano.marketing.foliomodel.ImageOverlay;
import com.prilano.marketing.foliomodel.ImagePanOverlay;
import com.prilano.marketing.foliomodel.ImageSequenceOverlay;
import com.prilano.marketing.foliomodel.MultiStateOverlay;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.OpenLinkAction;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.PdfAsset;
import com.prilano.marketing.foliomodel.RasterAsset;
import com.prilano.marketing.foliomodel.ScrollableFrameOverlay;
import com.prilano.marketing.foliomodel.VideoOverlay;
import com.prilano.marketing.foliomodel.WebviewOverlay;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.folioview.model.VideoOverlayViewModel;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.pdf.PdfManager;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.MediaUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance per object graph; the injection adapter marks its binding as singleton to
 * match.
 */
@Singleton
public class OverlayFactory
{
    /**
     * These fields are package-private so the injection adapter in this package can assign them.
     * They stay null until its injectMembers runs, right after the no-argument constructor.
     */
    @Inject RendererFactory _rendererFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PdfManager _pdfManager;
    @Inject FolioViewModel _folioViewModel;
    @Inject ThreadUtils _threadUtils;
    @Inject SignalFactory _signalFactory;
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject OverlayBindingActionService _bindingService;
    @Inject BitmapUtils _bitmapUtils;
    @Inject BackgroundExecutor _executor;
    @Inject MediaPlaybackManager _mediaManager;
    @Inject MediaUtils _mediaUtils;

    /**
     * The type tests run top to bottom and the first match wins, so an overlay that is an instance
     * of two listed types is built by the earlier branch. Any other overlay type yields null, so
     * callers must handle a missing view. The video branch builds from the view model that
     * FolioViewModel returns for the overlay and article, cast to VideoOverlayViewModel, rather
     * than from the overlay itself.
     */
    public IOverlayView contentForOverlay(Context context, Article article, Overlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        return overlay instanceof ImageOverlay           ? contentForImageOverlay(context, article, (ImageOverlay)overlay, orientation)
             : overlay instanceof HyperlinkOverlay       ? contentForHyperlinkOverlay(context, article, (HyperlinkOverlay)overlay, dataStore, orientation)
             : overlay instanceof MultiStateOverlay      ? contentForContainerOverlay(context, article, (MultiStateOverlay)overlay, dataStore, orientation)
             : overlay instanceof ButtonOverlay          ? contentForButtonOverlay(context, article, (ButtonOverlay)overlay, dataStore, orientation)
             : overlay instanceof WebviewOverlay         ? new WebOverlayView(context, article, (WebviewOverlay)overlay, dataStore, _activityLifecycleService, _signalFactory)
             : overlay instanceof VideoOverlay           ? new VideoOverlayView(context, article, (VideoOverlayViewModel)_folioViewModel.getOverlay(overlay, article), orientation, _bindingService, _activityLifecycleService, _signalFactory)
             : overlay instanceof ScrollableFrameOverlay ? new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay)overlay, orientation, _signalFactory)
             : overlay instanceof ImageSequenceOverlay   ? new ImageSequenceOverlayView(article, (ImageSequenceOverlay)overlay, context, orientation, _bitmapUtils, _activityLifecycleService)
             : overlay instanceof ImagePanOverlay        ? new ImagePanOverlayView(context, article, (ImagePanOverlay)overlay, orientation, _signalFactory)
             : overlay instanceof AudioOverlay           ? new AudioOverlayView(context, article, (AudioOverlay)overlay, orientation, _bindingService, _executor, _activityLifecycleService, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory)
             : null;
    }

    /**
     * Logs a warning and returns null when the orientation has no asset. A PdfAsset gets a main
     * view rendered by rendererForPdfAsset plus a viewport layer, while a raster asset gets a
     * single main view. In either case a thumbnail asset adds a background layer. Whenever a
     * thumbnail or viewport layer exists, the views are wrapped in a CrossfadeOverlayView.
     */
    private IOverlayView contentForImageOverlay(Context context, Article article, ImageOverlay overlay, Orientation orientation)
    {
        IOverlayView content;
        Asset asset;
        Asset thumbnailAsset;
        
        // Any orientation other than PORTRAIT uses the landscape assets.
        if (orientation == Orientation.PORTRAIT)
        {
            asset = overlay.portraitAsset;
            thumbnailAsset = overlay.portraitPdfThumbnail;
        }
        else
        {
            asset = overlay.landscapeAsset;
            thumbnailAsset = overlay.landscapePdfThumbnail;
        }
        
        if (asset == null)
        {
            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", orientation);
            content = null;
        }
        else
        {
            ImageOverlayView thumbnailView = null;
            
            boolean containsVectorGraphics = (asset instanceof PdfAsset);
            
            // For a PDF main asset the thumbnail is rendered from the thumbnail asset. For a
            // raster main asset the thumbnail view still describes thumbnailAsset, but its
            // renderer is built from the main asset.
            if (thumbnailAsset != null)
            {
                thumbnailView = new ImageOverlayView(context, article, overlay, thumbnailAsset, orientation,
                        containsVectorGraphics ? _rendererFactory.rendererForAsset(article, thumbnailAsset) : _rendererFactory.rendererForAsset(article, asset),
                        LoadPriority.ContentType.OVERLAY_BACKGROUND, _signalFactory, !containsVectorGraphics);
            }
            
            // The last argument is the negation of containsVectorGraphics in all three layers, so
            // it is false for PDF content and true for raster content.
            content = new ImageOverlayView(context, article, overlay, asset, orientation,
                    containsVectorGraphics ? _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, false) : _rendererFactory.rendererForAsset(article, asset),
                    LoadPriority.ContentType.OVERLAY, _signalFactory, !containsVectorGraphics);
            
            // Vector-based (PDF) assets also get a viewport layer
            ImageOverlayView viewportView = null;
            
            if (containsVectorGraphics)
            {
                // Differs from the main PDF view only in the last rendererForPdfAsset flag and in
                // loading with OVERLAY_VIEWPORT priority.
                viewportView = new ImageOverlayView(context, article, overlay, asset, orientation,
                        _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, true),
                        LoadPriority.ContentType.OVERLAY_VIEWPORT, _signalFactory, !containsVectorGraphics);
            }
            
            // A PDF asset without a thumbnail is wrapped with a null thumbnail layer, the main
            // view and the viewport view. A raster asset with a thumbnail is wrapped with the
            // thumbnail, the main view and a null viewport. A raster asset with no thumbnail stays
            // a bare ImageOverlayView.
            if ((viewportView != null) || (thumbnailView != null))
            {
                content = new CrossfadeOverlayView(context, LoadPriority.ContentType.OVERLAY, thumbnailView, content, viewportView, _signalFactory, article, overlay, -1);
            }
        
            // The description goes on the outermost view, which is the crossfade wrapper when one
            // was created.
            if (overlay.contentDescriptionForAutomation != null)
            {
                content.getView().setContentDescription(overlay.contentDescriptionForAutomation);
            }
        }
        
        return content;
    }
    
    /**
     * Returns null when the current orientation has no bounds. Otherwise builds a ButtonOverlay
     * with the same id, whose click binding opens the hyperlink's uri, and renders it through the
     * normal button path.
     */
    private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article article, HyperlinkOverlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        Rect bounds;
        ButtonOverlayView overlayView;
        
        if (orientation == Orientation.PORTRAIT)
        {
            bounds = overlay.portraitBounds;
        }
        else
        {
            bounds = overlay.landscapeBounds;
        }
        
        if (bounds == null)
        {
            overlayView = null;
        }
        else
        {
            ButtonOverlay convertedButton = new ButtonOverlay(overlay.id);
            
            // Both orientations' bounds are copied even though only the current one was checked,
            // so the button carries whatever the other orientation holds, including null.
            convertedButton.portraitBounds = overlay.portraitBounds;
            convertedButton.landscapeBounds = overlay.landscapeBounds;
            convertedButton.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;
    
            OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
            binding.action = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation, overlay.openInApplication);
            convertedButton.bindings.add(binding);
           
            // State images are sized from the current orientation's bounds and shared by both
            // orientations. For example, portrait bounds of 200 by 50 give both normal assets a
            // Dimension of 200 by 50.
            if (overlay.upStateAssetUri != null)
            {
                convertedButton.portraitNormalAsset = convertedButton.landscapeNormalAsset = new RasterAsset(overlay.upStateAssetUri, new Dimension(bounds.width(), bounds.height()));
            }
            
            if (overlay.downStateAssetUri != null)
            {
                convertedButton.portraitDownAsset = convertedButton.landscapeDownAsset = new RasterAsset(overlay.downStateAssetUri, new Dimension(bounds.width(), bounds.height()));
            }
            
            overlayView = contentForButtonOverlay(context, article, convertedButton, dataStore, orientation);
            // Turns off the converted button's own tracking on its tracker; apart from this, the
            // returned view is an ordinary ButtonOverlayView.
            overlayView.getTracker().setOwnTrackingEnabled(false);
        }
        
        return overlayView;
    }
    
    private ButtonOverlayView contentForButtonOverlay(Context context, Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        return new ButtonOverlayView(article, overlay, dataStore, context, orientation, _bindingService, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
    }
    
    private MultiStateOverlayView contentForContainerOverlay(Context context, Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        // Passes this factory so the multi-state view can build its state views through
        // createStateView. Each view also gets its own new PlaySlideshowTaskFactory.
        return new MultiStateOverlayView(article, overlay, dataStore, context, orientation, this, _activityLifecycleService, new MultiStateOverlayView.PlaySlideshowTaskFactory(),
                _signalFactory, _threadUtils, _bindingService);
    }

    /**
     * Package-private builder for one state of a multi-state overlay. The caller passes in the
     * tracker rather than this method creating one.
     */
    StateView createStateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation, OverlayTracker tracker)
    {
        return new StateView(context, article, state, dataStore, orientation, this, _folioViewUtils, _threadUtils, tracker, _signalFactory);
    }
    
    NotificationCompat.Builder getBuilderForAudioNotification(Context context)
    {
        // Returns a new builder on each call; nothing is cached.
        return new NotificationCompat.Builder(context);
    }

    /**
     * Takes its package name from MainApplication's application context, so it needs no Context
     * argument; each call builds a new RemoteViews.
     */
    RemoteViews getViewForAudioNotification()
    {
        // Layout resource of the audio notification
        return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.audio_notification);
    }
}
