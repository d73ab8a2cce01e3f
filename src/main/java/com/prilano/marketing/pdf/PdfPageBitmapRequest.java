/*
 * Carries the parameters of one page bitmap request as public fields. The constructor sets pageNum
 * to -1, both zoom levels to 1.0 and justification to left and top. It leaves the rectangles,
 * sizes and scaling behavior null.
 */
package com.prilano.marketing.pdf;

import android.graphics.Rect;

import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.HorizontalJustification;
import com.prilano.marketing.foliomodel.ScalingBehavior;
import com.prilano.marketing.foliomodel.VerticalJustification;

/*
 File Name: PdfPageBitmapRequest.java

 Abstract:
   A request struct for PdfDocument.getPageBitmap.
 */
public class PdfPageBitmapRequest
{
    public String   filePath;
    public int      pageNum;
    public double   zoomLevel;
    public double   anchorZoomLevel;
    public Rect     viewportRect;
    /**
     * MuPdfDocument sizes the pooled bitmap from this rect and draws from its left and top. The
     * output page size is declaredSize times zoomLevel: for example, width 600 at zoom 1.5 rounds
     * to 900.
     */
    public Rect     srcRect; // Actual, croppedBox
    public Dimension declaredSize;
    public Dimension windowSize;

    public boolean  isOverlay = false;
    public ScalingBehavior scalingBehavior;
    public HorizontalJustification horizontalJustification;
    public VerticalJustification verticalJustification;

    public PdfPageBitmapRequest()
    {
        filePath = null;
        pageNum = -1;
        zoomLevel = 1.0;
        anchorZoomLevel = 1.0;
        srcRect = null;
        declaredSize = null;
        windowSize = null;
        viewportRect = null;

        scalingBehavior = null;
        horizontalJustification = HorizontalJustification.LEFT;
        verticalJustification = VerticalJustification.TOP;
    }
}
