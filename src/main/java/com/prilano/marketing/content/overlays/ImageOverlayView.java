/*
 * Draws an image overlay's rendered asset inside this view, in one of two modes fixed at
 * construction. With asset scaling, sizing and drawing are left to AssetView. Otherwise the
 * constructor takes the screen, crop box and overlay sizes from the overlay's bounds and asset for
 * the current orientation and passes them to the renderer, and onSizeChanged keeps the screen rect
 * and the renderer's window in step with the view. In that mode onDraw swaps in a newly posted
 * bitmap, recomputes the overlay and bitmap rects through updateRects, fills the area around the
 * overlay with its background color, and draws either the bitmap or the PDF background color.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.prilano.marketing.content.AbstractRenderer;
import com.prilano.marketing.content.AssetView;
import com.prilano.marketing.content.LoadPriority;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.ImageOverlay;
import com.prilano.marketing.foliomodel.PdfAsset;
import com.prilano.marketing.foliomodel.RasterAsset;
import com.prilano.marketing.foliomodel.ScalingBehavior;
import com.prilano.marketing.image.RefCountedPdfBitmap;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.PdfUtils;

public class ImageOverlayView extends AssetView implements IOverlayView {

    private final ImageOverlay _overlay;
    private final Article _article;

    /**
     * Null when asset scaling is used; otherwise the view's size, starting at the overlay bounds
     * for the orientation.
     */
    private final Rect _screenRect;
    /**
     * Starts as the declared asset size in pixels; updateRects replaces it with a rendered PDF
     * bitmap's crop box once one is available.
     */
    private final Rect _cropBox;
    private final Rect _overlayRect;
    private final Dimension _overlayDimensions;
    private final Dimension _assetDimensions;
    private final Background _background = new Background();
    /**
     * Chooses the drawing mode for the life of the view.
     */
    private final boolean _useAssetScaling;

    public ImageOverlayView(final Context context,
                            final Article article,
                            final ImageOverlay overlay,
                            final Asset asset,
                            final Orientation orientation,
                            final AbstractRenderer renderer,
                            final LoadPriority.ContentType contentType,
                            final SignalFactory signalFactory,
                            final boolean useAssetScaling) {
        super(context, asset, renderer, contentType, signalFactory);

        // Both are checked here because getData and getArticle return them unchanged to callers.
        if (article == null) {
            throw new IllegalArgumentException("Article is null");
        }
        if (overlay == null) {
            throw new IllegalArgumentException("Overlay is null");
        }

        _article = article;
        _overlay = overlay;

        _useAssetScaling = useAssetScaling;

        // With asset scaling AssetView handles layout, so these fields stay null and onSizeChanged
        // and onDraw defer to the superclass; updateRects and paintBackgroundColor are reached
        // only from the other branch.
        if(_useAssetScaling) {

            // Set unused fields to null for safety
            _screenRect = null;
            _cropBox = null;
            _overlayRect = null;
            _overlayDimensions = null;
            _assetDimensions = null;

        } else {

            // Screen rect is the size of the ImageOverlayView.
            _screenRect = new Rect();

            // Crop box of the rendered content, in pixels.
            _cropBox = new Rect();

            // Overlay rect is the size of the overlay from the Folio document and occupies a rectangle on screen.
            _overlayRect = new Rect();

            // Find the bounds within the folio document layout for this overlay within the constraints of this orientation
            if (orientation == Orientation.PORTRAIT) {
                // Any orientation other than PORTRAIT uses the landscape bounds.
                _screenRect.set(0, 0, _overlay.portraitBounds.width(), _overlay.portraitBounds.height());
                _overlayDimensions = new Dimension(_overlay.portraitBounds.width(), _overlay.portraitBounds.height());
            } else {
                _screenRect.set(0, 0, _overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
                _overlayDimensions = new Dimension(_overlay.landscapeBounds.width(), _overlay.landscapeBounds.height());
            }

            // For a raster asset, the crop box and asset size come from the overlay's own asset
            // for this orientation, not from the raster, and that asset must declare a size.
            if (_asset instanceof RasterAsset) {
                // Use the overlay's own asset for this orientation
                final Asset pdfAsset = (orientation == Orientation.PORTRAIT) ? overlay.portraitAsset : overlay.landscapeAsset;
                if (pdfAsset.size == null) {
                    throw new IllegalArgumentException("pdfAsset size is null");
                }

                _cropBox.set(0, 0, pdfAsset.size.width, pdfAsset.size.height);
                _assetDimensions = new Dimension(pdfAsset.size.width, pdfAsset.size.height);
            } else {
                _cropBox.set(0, 0, _asset.size.width, _asset.size.height);
                _assetDimensions = new Dimension(_asset.size.width, _asset.size.height);
            }

            // Don't scale overlays with ScalingBehavior.NONE
            if (_overlay.scalingBehavior != ScalingBehavior.NONE) {
                // Fits the whole asset inside the overlay. For example, a 400x300 overlay and an
                // 800x400 asset give min(0.5, 0.75) = 0.5. With NONE the adjuster keeps the value
                // AssetView already holds.
                _scalingFactorAdjuster = Math.min((float) _overlayDimensions.width / _assetDimensions.width, (float) _overlayDimensions.height / _assetDimensions.height);
            }

            // Tell the renderer about the ScalingBehavior and justification, so that the viewport is computed properly.
            _renderer.setScalingBehavior(_overlay.scalingBehavior);
            // The renderer computes its viewport from these sizes together with the scaling
            // behavior and justification.
            _renderer.setContentDeclaredSize(_assetDimensions);
            _renderer.setWindowSize(_overlayDimensions);
            _renderer.setHorizontalJustification(_overlay.horizontalJustification);
            _renderer.setVerticalJustification(_overlay.verticalJustification);
        }
    }


    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

        // In the overlay mode the superclass is not called, so only the screen rect and the
        // renderer's window size change and no new render starts here.
        if(_useAssetScaling) {
            super.onSizeChanged(w, h, oldw, oldh);
        } else {

            // Screen rect follows the size of this view
            _screenRect.set(0, 0, w, h);

            // Update the renderer's window size without re-rendering.
            _renderer.setWindowSize(new Dimension(w, h));
            // The %b argument is always true here.
            DpsLog.v(DpsLogCategory.PDF, "ImageOverlayView.onSizeChanged(overlay=%b) _screenRect(%d, %d, %d, %d)", true, _screenRect.left, _screenRect.top, _screenRect.right, _screenRect.bottom);
        }
    }


    @Override
    public void onDraw(final Canvas canvas) {

        if(_useAssetScaling) {
            super.onDraw(canvas);
        } else {

            // A newly posted bitmap replaces the drawn one, and the old one is released first.
            if (_postedBitmap != null) {
                if (_canvasBitmap != null) {
                    _canvasBitmap.release();
                    _canvasBitmap = null;
                }
                _canvasBitmap = _postedBitmap;
                _postedBitmap = null;
            }

            Rect viewport = null;
            // With a scalable viewport the view draws only once the bitmap was rendered at the
            // current scaling factor and that factor differs from the anchor; otherwise it leaves
            // the canvas transparent.
            if (_renderer.isViewportScalable()) {
                if (_canvasBitmap != null && _canvasBitmap.getViewport() != null) {
                    viewport = _canvasBitmap.getViewport();
                }

                // At the start of the zoom we don't want to scale
                // the bitmap because we don't know the final value of the scaling factor
                if (viewport != null && !viewport.isEmpty() && _scalingFactor != _anchorScalingFactor && _canvasBitmap.getScalingFactor() == _scalingFactor) {
                    // Update all the rectangles used for drawing the image
                    updateRects(_canvasBitmap.getViewport());
                    canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
                } else {
                    canvas.drawColor(Color.TRANSPARENT);
                }

            } else {
                // Uses the bitmap's viewport, or the current viewport when no bitmap has arrived
                // yet.
                viewport = _canvasBitmap == null ? _currentViewport : _canvasBitmap.getViewport();

                // Update all the rectangles used for drawing the image
                updateRects(viewport);

                // Paint the overlay's background color in the rectangles outside the overlay rect.
                paintBackgroundColor(canvas, _overlayRect, _overlay.backgroundColor);

                // Until a bitmap exists, the bitmap rect is clipped and filled with the PDF
                // background color as a placeholder.
                if (_canvasBitmap != null && _canvasBitmap.getBitmap() != null) {
                    canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
                } else {
                    // Clip to the overlay rectangle
                    canvas.clipRect(_canvasBitmapRect, Region.Op.INTERSECT);
                    canvas.drawColor(_overlay.pdfBackgroundColor);
                }
            }
        }
    }


    private void paintBackgroundColor(final Canvas canvas, final Rect rectangleToWhiteOut, final int backgroundColor) {

        // Four strips surround the overlay rect. Above and below span the full width; left and
        // right cover only the overlay's height, so no corner is painted twice. For example, a
        // 1000x800 canvas with overlay (100,50,900,750) gives above (0,0,1000,50), bottom
        // (0,750,1000,800), left (0,50,100,750) and right (900,50,1000,750).
        _background.above.set(0, 0, canvas.getWidth(), rectangleToWhiteOut.top);
        _background.bottom.set(0, rectangleToWhiteOut.bottom, canvas.getWidth(), canvas.getHeight());
        _background.left.set(0, rectangleToWhiteOut.top, rectangleToWhiteOut.left, rectangleToWhiteOut.bottom);
        _background.right.set(rectangleToWhiteOut.right, rectangleToWhiteOut.top, canvas.getWidth(), rectangleToWhiteOut.bottom);
        _background.paint.setColor(backgroundColor);

        // Zero-sized strips, such as above when the overlay touches the top, are skipped.
        if (!_background.above.isEmpty()) {
            canvas.drawRect(_background.above, _background.paint);
        }
        if (!_background.left.isEmpty()) {
            canvas.drawRect(_background.left, _background.paint);
        }
        if (!_background.right.isEmpty()) {
            canvas.drawRect(_background.right, _background.paint);
        }
        if (!_background.bottom.isEmpty()) {
            canvas.drawRect(_background.bottom, _background.paint);
        }
    }


    private void updateRects(final Rect viewport) {
        // Use the crop box of the rendered PDF bitmap, if there is one.
        Rect cropBox = null;
        // Only a PDF bitmap that holds pixels supplies a crop box; an absent or empty one keeps
        // the previous crop box.
        if (_canvasBitmap instanceof RefCountedPdfBitmap && _canvasBitmap.getBitmap() != null) {
            cropBox = ((RefCountedPdfBitmap) _canvasBitmap).getCropBox();
        }
        if (cropBox != null && !cropBox.isEmpty()) {
            _cropBox.set(cropBox);
        }

        // Calculate the overlay dimensions (based on properties relative to the container, i.e. screen) and
        // asset size.
        // A 0x0 screen or crop box gives no overlay rect, so it is emptied.
        Rect overlayRect = PdfUtils.calculateOverlayRect(new Dimension(_screenRect.width(), _screenRect.height()),
                new Dimension(_cropBox.width(), _cropBox.height()),
                _overlay.scalingBehavior,
                _scalingFactor,
                _overlay.verticalJustification,
                _overlay.horizontalJustification);
        // A null result leaves the overlay rect empty, so nothing is positioned from a stale
        // value.
        if (overlayRect != null) {
            _overlayRect.set(overlayRect);
        } else {
            _overlayRect.setEmpty();
        }

        // The bitmap starts at whichever origin lies further right and further down. For example,
        // an overlay left of 20 and a viewport left of 50 give deltaX = 50.
        int deltaX = _overlayRect.left;
        int deltaY = _overlayRect.top;
        if (viewport != null && !viewport.isEmpty()) {
            deltaX = Math.max(deltaX, viewport.left);
            deltaY = Math.max(deltaY, viewport.top);
        }

        // Position the bitmap rect at the computed offset.
        if ((_asset instanceof PdfAsset) && _renderer.isViewportScalable() && _canvasBitmap != null && _canvasBitmap.getBitmap() != null) {
            _canvasBitmapRect.set(deltaX, deltaY, deltaX + _canvasBitmap.getBitmap().getWidth(), deltaY + _canvasBitmap.getBitmap().getHeight());
        } else {
            _canvasBitmapRect.set(deltaX, deltaY, deltaX + _overlayRect.width(), deltaY + _overlayRect.height());
        }

        // Snap edges lying within 3 pixels of the screen rect onto it.
        if (_overlay.scalingBehavior == ScalingBehavior.ISOMORPHIC
                && _overlayDimensions.equals(_assetDimensions)
                && Math.abs(_assetDimensions.width - _cropBox.width()) < 3
                && Math.abs(_assetDimensions.height - _cropBox.height()) < 3) {
            _canvasBitmapRect.left = Math.abs(_canvasBitmapRect.left - _screenRect.left) < 3 ? _screenRect.left : _canvasBitmapRect.left;
            _canvasBitmapRect.top = Math.abs(_canvasBitmapRect.top - _screenRect.top) < 3 ? _screenRect.top : _canvasBitmapRect.top;
            _canvasBitmapRect.right = Math.abs(_canvasBitmapRect.right - _screenRect.right) < 3 ? _screenRect.right : _canvasBitmapRect.right;
            _canvasBitmapRect.bottom = Math.abs(_canvasBitmapRect.bottom - _screenRect.bottom) < 3 ? _screenRect.bottom : _canvasBitmapRect.bottom;
            // The overlay rect takes the snapped bounds, so the background strips painted
            // afterwards meet the bitmap without a gap.
            _overlayRect.set(_canvasBitmapRect);
        }

    }


    //region IOverlayView implementation

    @Override
    public ImageOverlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    /**
     * Holds the four strips and the paint, allocated once and reused on every draw.
     */
    private class Background {
        public final Rect above = new Rect();
        public final Rect bottom = new Rect();
        public final Rect left = new Rect();
        public final Rect right = new Rect();
        public final Paint paint = new Paint();
    }
    //endregion
}
