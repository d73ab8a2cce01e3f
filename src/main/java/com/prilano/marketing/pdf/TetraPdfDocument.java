/*
 * Renders pages asynchronously through a PageView created for each document. Until onOpened marks
 * the document open, getPageBitmapAsync asks the PageView to open it with the request. After that
 * it asks the PageView for the page bitmap. The synchronous path returns null.
 */
package com.prilano.marketing.pdf;

import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;
import com.prilano.marketing.image.RefCountedBitmap;

/*
 File Name: TetraPdfDocument.java

 Abstract:
   PdfDocument implementation that renders pages through a PageView.
 */
public class TetraPdfDocument extends PdfDocument
{
    private final PageView _pageView;

    public TetraPdfDocument(TetraPdfLibrary pdfMgr, String filePath)
    {
        super(pdfMgr, filePath);

        _pageView = new PageView(this);
    }

    @Override
    public synchronized void close()
    {
        // The base close clears the pending flag and marks the document closed before the PageView
        // closes it.
        super.close();
        _pageView.closeDocument();
    }

    public void postToWorkerThread(Runnable taskAction)
    {
        if (_pdfLibrary != null)
        {
            ((TetraPdfLibrary) _pdfLibrary).postToWorkerThread(taskAction);
        }
        else
        {
            throw new IllegalStateException("_pdfLibrary is null");
        }
    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest in_pageBitmapRequest)
    {
        return null; // Not implemented.
    }

    @Override
    public void getPageBitmapAsync(PdfPageBitmapRequest in_pdfPageBitmapRequest)
    {
        // Throw an unsupported operation exception if a prior get page bitmap request does not
        // return.
        if (_renderPending.compareAndSet(false, true))
        {
            _pdfLibrary.onGetPageBitmap(this);
        }
        else
        {
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        }

        synchronized (this)
        {
            if (!_opened)
            {
                _pageView.openDocument(in_pdfPageBitmapRequest);
            }
            else
            {
                _pageView.getPageBitmap(in_pdfPageBitmapRequest);
            }
        }
    }

    @Override
    public void cancelGetPageBitmap()
    {
        // getAndSet lets cancel reach the PageView only when a request was pending, so repeated
        // cancels do nothing.
        if (_renderPending.getAndSet(false))
        {
            _pageView.cancelGetPageBitmap();
        }
    }

    public void trimCache(ARDocViewManager docViewMgr)
    {
        if (_pdfLibrary != null)
        {
            ((TetraPdfLibrary)_pdfLibrary).trimCache(docViewMgr);
        }
    }

    public void onOpened()
    {
        _opened = true;
    }

    public PageView getPageView()
    {
        return _pageView;
    }

}
