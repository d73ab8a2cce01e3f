/*
 * Holds the result of one page bitmap request; status and pageNum start at -1, the bitmap and crop
 * box null.
 */
package com.prilano.marketing.pdf;

import android.graphics.Rect;

import com.prilano.marketing.image.RefCountedPdfBitmap;

public class PdfPageBitmapResponse
{
    public int status;
    public int pageNum;
    public RefCountedPdfBitmap refPdfBitmap;
    public Rect cropBox;

    public PdfPageBitmapResponse()
    {
        status = -1;
        pageNum = -1;
        refPdfBitmap = null;
        cropBox = null;
    }
}
