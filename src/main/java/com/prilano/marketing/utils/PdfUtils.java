/*
 * Geometry helpers for placing a rendered PDF page inside a window. calculateOverlayRect scales a
 * crop box to the window by the chosen scaling behavior, clamps it and aligns it by the
 * justifications. calculateOverlaySrcRectClippedToViewport reuses that placement through
 * calculateOverlayOffset to find which part of a scaled canvas falls inside a crop box. The other
 * helpers scale a size and cap an anchor scale at the maximum bitmap size.
 */
package com.prilano.marketing.utils;

import android.graphics.Point;
import android.graphics.Rect;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.HorizontalJustification;
import com.prilano.marketing.foliomodel.PdfAsset;
import com.prilano.marketing.foliomodel.ScalingBehavior;
import com.prilano.marketing.foliomodel.VerticalJustification;
import com.prilano.marketing.image.BitmapFactory;

public class PdfUtils
{
    public static boolean engraveRenderedDuration = false;

    public static boolean enableMuPDF = true;

    public static Dimension calScaledSize(Dimension size, double scale)
    {
    	// Each side is rounded separately; for example 101x50 at 1.5 gives 152x75, since 151.5
    	// rounds up.
    	Dimension scaledSize = new Dimension((int)Math.round(size.width * scale), (int)Math.round(size.height * scale));
    	
    	return(scaledSize);
    }

    
    /*
     * Util routine:
     * Calculate the up left and bottom right of the Pdf rect.
     * OUT: object position inside the PDF
     */
    public static Rect calculateOverlayRect(Dimension windowSize, Dimension cropBoxSize, ScalingBehavior scalingBehavior, double scalingFactor, VerticalJustification vJustify, HorizontalJustification hJustify)
    {
        // Stays null, after an error is logged, when either size is missing or reports isNull.
        Rect overlayRect = null;
        
        if (windowSize == null || windowSize.isNull())
        {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset windowSize is null");
            
        }
        else if (cropBoxSize == null || cropBoxSize.isNull())
        {
            DpsLog.e(DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset cropBoxSize is null");
            
        }
        else
        {
	        // Per-axis factors that would fit the crop box exactly into the window.
	        double newScaleFactorX = (double)windowSize.width / cropBoxSize.width;
	        double newScaleFactorY = (double)windowSize.height / cropBoxSize.height;
	
	        //When scaling behavior is anisomorphic instead of setting the X/Y scaling to the same value
	        //the resulting PDF will be stretched to fill 
	        if (scalingBehavior == ScalingBehavior.ISOMORPHIC)
	        {
	            // Isomorphic keeps the aspect ratio by using the smaller factor. Example: a
	            // 1024x768 window and an 800x800 crop box give 1.28 and 0.96, so both become 0.96
	            // and the page is 768x768.
	            newScaleFactorX = newScaleFactorY = Math.min(newScaleFactorX, newScaleFactorY);
	        }
	        else if (scalingBehavior == ScalingBehavior.ANISOMORPHIC)
	        {
	            //Keep the separate X/Y scale factors.
	        }
	        else
	        {
	            // Any other behavior ignores the window and applies the caller's factor to both
	            // axes.
	            newScaleFactorX = newScaleFactorY = scalingFactor;
	        }
	
	        // Clamped to the window, so a large factor cannot give a canvas bigger than the window
	        // or a negative offset.
	        int canvasWidth = (int) Math.min(Math.round(cropBoxSize.width * newScaleFactorX), windowSize.width);
	        int canvasHeight = (int) Math.min(Math.round(cropBoxSize.height * newScaleFactorY), windowSize.height);
	
	        int canvasOffsetY = 0;
	        
	        if (vJustify == VerticalJustification.TOP)
	        {
	            canvasOffsetY = 0;
	        }
	        else if (vJustify == VerticalJustification.BOTTOM)
	        {
	            canvasOffsetY = windowSize.height - canvasHeight; 
	        }
	        else
	        {
	            // Any value other than TOP or BOTTOM centers, and integer division drops an odd
	            // leftover pixel, so a gap of 5 puts 2 above and 3 below.
	            canvasOffsetY =  (windowSize.height - canvasHeight) / 2;
	        }
	        
	        int canvasOffsetX = 0;
	        
	
	        if (hJustify == HorizontalJustification.LEFT)
	        {
	            canvasOffsetX = 0;
	        }
	        else if (hJustify == HorizontalJustification.RIGHT)
	        {
	            canvasOffsetX = windowSize.width - canvasWidth; 
	        }
	        else
	        {
	            canvasOffsetX =  (windowSize.width - canvasWidth) / 2;
	        }        
	
	        
	        // With centered justification, the 1024x768 example above gives Rect(128, 0, 896,
	        // 768).
	        overlayRect = new Rect(canvasOffsetX,
	                               canvasOffsetY,
	                               canvasOffsetX + canvasWidth,
	                               canvasOffsetY + canvasHeight);
        }
        
        return(overlayRect);
    }

    /*
     * Util routine:
     * Get the object rect viewable with the viepoint instersected.
     */
    public static Rect calculateOverlaySrcRectClippedToViewport(final Dimension overlaySize, final Dimension windowSize, final Rect cropBox, final ScalingBehavior scalingBehavior, final double scalingFactor, final VerticalJustification vJustify, final HorizontalJustification hJustify)
    {
        // The canvas is the window scaled by scalingFactor and placed at the origin; windowSize
        // must be non-null because it is read before any check.
        final int width = (int) Math.round(windowSize.width * scalingFactor);
        final int height = (int) Math.round(windowSize.height * scalingFactor);
        final Rect canvasRect = new Rect(0, 0, width, height);

        //Move with the up left corner
        final Point offset = calculateOverlayOffset(overlaySize, windowSize, scalingBehavior, scalingFactor, vJustify, hJustify);

        //Offset left/right with the offset
        if (offset != null)
        {
            // The offset is where windowSize lands when fitted inside overlaySize by the rules of
            // calculateOverlayRect; it is null when either size is missing, and the canvas then
            // stays at the origin.
            canvasRect.offset(offset.x, offset.y);
        }

        //Clip the out of the visible area
        if (cropBox != null && !cropBox.isEmpty())
        {
            // Rect.intersect leaves canvasRect unchanged when there is no overlap, so it is emptied.
            if (!canvasRect.intersect(cropBox))
            {
                canvasRect.setEmpty();
            }
        }

        //offset with the left/up.
        if (offset != null)
        {
            // Moves the clipped rect back by the offset, but an edge already left of or above the
            // offset is kept as it is. Example: with offset (128, 0), a clipped left of 200
            // becomes 72, while a left of 100 stays 100.
            final int left = (canvasRect.left >= offset.x) ? canvasRect.left - offset.x : canvasRect.left;
            final int top = (canvasRect.top >= offset.y) ? canvasRect.top - offset.y : canvasRect.top;
            // width() and height() are read from the clipped rect before set runs, so the size
            // survives the move.
            canvasRect.set(
                    left,
                    top,
                    left + canvasRect.width(),
                    top + canvasRect.height()
            );
        }

        return canvasRect;
    }

    public static float calculateMaxAnchorScalingFactor(final PdfAsset asset)
    {
        float factor = 1.0f;
        // Scales the larger side of the asset to BitmapFactory.MAX_BITMAP_SIZE, so a side twice
        // that limit gives 0.5; a null asset or an isNull size yields 1.0.
        if (asset != null && !asset.size.isNull())
        {
            final int max = Math.max(asset.size.width, asset.size.height);
            factor = (float)BitmapFactory.MAX_BITMAP_SIZE / max;
        }

        return factor;
    }

    private static Point calculateOverlayOffset(final Dimension overlaySize, final Dimension windowSize, final ScalingBehavior scalingBehavior, final double scalingFactor, final VerticalJustification vJustify, final HorizontalJustification hJustify)
    {
        final Rect overlayRect = calculateOverlayRect(overlaySize, windowSize, scalingBehavior, scalingFactor, vJustify, hJustify );
        // Keeps only the top-left corner, and passes null through when the rect could not be
        // computed.
        return (overlayRect == null) ? null : new Point(overlayRect.left, overlayRect.top);
    }
}
