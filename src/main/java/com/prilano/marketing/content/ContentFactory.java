/*
 * Turns a tile's content asset into a displayable `IContent`, choosing the view by the asset's
 * runtime type. Raster and PDF assets become a `CrossfadeView` that stacks a background
 * `AssetView` (built from the tile's raster browse thumbnail), a foreground `AssetView` and, for
 * PDF only, a viewport `AssetView`. HTML assets become an `HtmlAssetView` built from the article's
 * anchor and trust flag. Renderers come from the injected `RendererFactory`, and the injected
 * `SignalFactory` is handed to every view. The injected fields are null until injection runs, so
 * `contentForTile` must only be called on an injected instance.
 */
package com.prilano.marketing.content;

import android.content.Context;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.HtmlAsset;
import com.prilano.marketing.foliomodel.PdfAsset;
import com.prilano.marketing.foliomodel.RasterAsset;
import com.prilano.marketing.foliomodel.Tile;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.pdf.PdfManager;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory to create IContent instances for Article Tiles
 * Main aggregator of all the specific Content builders.
 * The "guts" of converting FolioModel types into visible Content.
 */
@Singleton
public class ContentFactory {

    /**
     * Fields are package-private and not final so the generated adapter can assign them after
     * construction.
     */
    @Inject
    RendererFactory _rendererFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject BitmapFactory _bitmapFactory;

    @Inject
    PdfManager _pdfManager;

    @Inject
    FolioViewModel _folioViewModel;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    ActivityLifecycleService _activityLifecycleService;


    //region Constructors

    /**
     * Default constructor
     */
    @Inject
    public ContentFactory() {}

    //endregion


    //region Public

    /**
     * Get the appropriate content based on the tile data.
     * @param article Article object to which the tile belongs.
     * @param tile Tile object representing raw data.
     * @param context Android context.
     * @return IContent
     */
    public IContent contentForTile(Article article, Tile tile, Context context) {

        // Null is returned when the tile is null or its content is none of the three handled asset
        // types.
        IContent content = null;

        if (tile != null) {

            // Extract the background asset, if it is a raster
            RasterAsset background = null;
            // A thumbnail of any other type leaves `background` null; for example, a non-raster
            // thumbnail still yields a raster `CrossfadeView`, just without a background view.
            if (tile.browseThumbnail instanceof RasterAsset) {
                background = (RasterAsset) tile.browseThumbnail;
            }

            // The checks run in order and the first match decides the builder.
            if (tile.content instanceof RasterAsset) {
                content = contentForRasterAsset(article, (RasterAsset) tile.content, background, context);
            } else if (tile.content instanceof PdfAsset) {
                content = contentForPdfAsset(article, (PdfAsset) tile.content, background, context);
            } else if (tile.content instanceof HtmlAsset) {
                content = contentForHtmlAsset(article, (HtmlAsset) tile.content, background, context);
            }
        }

        return content;
    }

    //endregion


    //region Private

    private CrossfadeView contentForRasterAsset(Article article, RasterAsset asset, RasterAsset background, Context context) {

        AssetView backgroundView = null;
        if (background != null) {
            // Without a background asset the `CrossfadeView` receives null in place of the
            // background view.
            backgroundView = new AssetView(context, background, _rendererFactory.rendererForAsset(article, background), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
        }

        AssetView foregroundView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);

        // Raster content has no viewport layer, so null is passed in that slot.
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, backgroundView, foregroundView, null, _signalFactory, -1);
    }

    private CrossfadeView contentForPdfAsset(Article article, PdfAsset asset, RasterAsset background, Context context) {

        // Precondition: `background` must be non-null; this log line dereferences it, so a PDF
        // tile whose thumbnail is not a raster throws here before any view is built.
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", asset.uri.toString(), background.uri.toString());

        AssetView backgroundView;
        // All PDF assets must have a background image.
        backgroundView = new AssetView(context, background, _rendererFactory.rendererForAsset(article, background), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);

        // Foreground and viewport both render the same PDF asset through two separate renderers
        // that differ only in the last boolean argument (false here, true for the viewport); each
        // is queued with its own load priority type.
        AssetView foregroundView = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, asset, false, false), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);
        AssetView viewport = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, asset, false, true), LoadPriority.ContentType.TILE_VIEWPORT, _signalFactory);

        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, backgroundView, foregroundView, viewport, _signalFactory, -1);
    }

    private IContent contentForHtmlAsset(Article article, HtmlAsset asset, RasterAsset background, Context context) {

        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");

        // The `background` argument is not used for HTML; no renderer is requested, and the view
        // receives the lifecycle service alongside the signal factory.
        return new HtmlAssetView(context, asset, LoadPriority.ContentType.TILE_FOREGROUND, article.getAndResetNamedAnchor(), article.isTrustedContent(), _signalFactory, _activityLifecycleService);
    }

    //endregion
}
