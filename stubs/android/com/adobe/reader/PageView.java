// Stand-in for the native PDF engine's page view, which can't be had: with no engine to draw, it
// answers every request to its document with a failure and no bitmap.
package com.adobe.reader;

import com.prilano.marketing.pdf.PdfPageBitmapRequest;
import com.prilano.marketing.pdf.TetraPdfDocument;

public class PageView
{
    /** The status sent with a request no engine could answer (0 would be success). */
    private static final int NO_ENGINE = 2;

    private final TetraPdfDocument _document;

    public PageView(TetraPdfDocument document)
    {
        _document = document;
    }

    public void openDocument(PdfPageBitmapRequest request)
    {
        getPageBitmap(request);
    }

    public void getPageBitmap(PdfPageBitmapRequest request)
    {
        _document.onPageBitmapReady(NO_ENGINE, request.pageNum, null, null);
    }

    public void cancelGetPageBitmap()
    {
    }

    public void closeDocument()
    {
    }
}
