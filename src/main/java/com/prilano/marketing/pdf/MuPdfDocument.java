package com.prilano.marketing.pdf;

import android.graphics.Bitmap;

import com.adobe.mupdf.MuPDFCore;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.image.BitmapPool;
import com.prilano.marketing.image.RefCountedBitmap;

/*
 File Name: MuPdfDocument.java

 Abstract:
   A concrete PdfDocument class for operations performed on the MuPDF library. The object
   encapsulates a handle to a PDF instance held by the library.
 */
public class MuPdfDocument extends PdfDocument
{
    private MuPDFCore _muPdfCore = null;
    private int _numPages = 0;
    private final BitmapPool _bitmapPool; // Use reference from MuPdfLibrary instance.

    /**
     * A bad file never throws from here. It is only logged, and the document is left with _opened
     * false or _numPages 0, so callers must check isOpened().
     */
    public MuPdfDocument(MuPdfLibrary pdfMgr, BitmapPool bitmapPool, String filePath)
    {
        super(pdfMgr, filePath);
        _bitmapPool = bitmapPool;

        try
        {
            _muPdfCore = new MuPDFCore(null, filePath);
            _numPages = _muPdfCore.countPages();
            _opened = true;
        }
        catch (Exception e)
        {
            _opened = false;
        }

        if (!_opened || _numPages == 0)
        {
            DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + filePath);
        }
    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request)
    {
        RefCountedBitmap refPdfBitmap = null;

        if (_opened)
        {
            // Throw an unsupported operation exception if a prior get page bitmap request does not
            // return.
            if (_renderPending.compareAndSet(false, true))
            {
                // The library drops its reference to the previously rendered document and adds one
                // to this document.
                _pdfLibrary.onGetPageBitmap(this);
            }
            else
            {
                throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
            }

            // The bitmap covers only the source rectangle. The whole page is scaled to
            // declaredSize times zoomLevel.
            Dimension bitmapSize = new Dimension(request.srcRect.width(), request.srcRect.height());

            try
            {
                // Try getting it from the bitmap pool.
                refPdfBitmap = _bitmapPool.getBitmap(bitmapSize, Bitmap.Config.ARGB_8888, false);
                if (refPdfBitmap != null)
                {
                    Bitmap bitmap = refPdfBitmap.getBitmap();

                    // Example: a declared width of 768 at zoom 1.5 gives a page width of 1152, and
                    // the srcRect patch is drawn from that scaled page.
                    int dstWidth = (int) Math.round(request.declaredSize.width * request.zoomLevel);
                    int dstHeight = (int) Math.round(request.declaredSize.height * request.zoomLevel);
                    _muPdfCore.drawPage(bitmap, request.pageNum, dstWidth, dstHeight,
                            request.srcRect.left, request.srcRect.top, request.srcRect.width(), request.srcRect.height(),
                            request.isOverlay);

                    // Discard the bitmap if the rendering thread was interrupted while drawing.
                    if (Thread.interrupted())
                    {
                        // Thread.interrupted() clears the thread's interrupt status as it tests
                        // it.
                        refPdfBitmap.release();
                        refPdfBitmap = null;
                    }
                }
            }
            catch (OutOfMemoryError e)
            {
                throw e;
            }
            finally
            {
                // Clear pending flag so the next request can proceed.
                _renderPending.set(false);
            }
        }

        // Null when the document is not opened, the pool had no bitmap, or the draw was
        // interrupted.
        return refPdfBitmap;
    }

    @Override
    public void getPageBitmapAsync(PdfPageBitmapRequest request)
    {
        // To be implemented.
    }

    @Override
    public void cancelGetPageBitmap()
    {
        // To be implemented.
        _renderPending.set(false);
    }

    /**
     * Native teardown is queued on the worker thread behind tasks already posted there, so this
     * method returns before the core is destroyed.
     */
    @Override
    public synchronized void close()
    {
        super.close();
        _pdfLibrary.postToWorkerThread(new Runnable()
        {
            @Override
            public void run()
            {
                closeInternal();
            }
        });
    }

    private void closeInternal()
    {
        if (_muPdfCore != null)
        {
            _muPdfCore.onDestroy();
            _muPdfCore = null;
        }
    }
}
