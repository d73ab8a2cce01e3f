/*
 * Serves as the base for one open PDF file, shared through a reference count. The library adds a
 * reference for each open request and for the current document, and it closes the document once
 * Release reaches zero. _renderPending allows one page bitmap request in flight: subclasses claim
 * it with compareAndSet, and close, their cancel methods and onPageBitmapReady clear it.
 * Registered sinks receive page-ready callbacks.
 */
package com.prilano.marketing.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;
import com.prilano.marketing.image.RefCountedBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 File Name: PdfDocument.java

 Abstract:
   Base class to handle operations performed on a PDF file.
 */
public abstract class PdfDocument
{
    protected final String _filePath;
    protected final PdfLibrary _pdfLibrary;

    protected int _refCount = 0;
    protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<>();

    protected AtomicBoolean _renderPending = new AtomicBoolean(false);
    protected volatile boolean _opened = false;

    public PdfDocument(PdfLibrary pdfMgr, String filePath)
    {
        _pdfLibrary = pdfMgr;
        _filePath = filePath;
    }

    public synchronized void AddRef()
    {
        ++_refCount;
    }

    /**
     * Throws rather than going negative, so a Release without a matching AddRef surfaces at once;
     * the returned count tells the caller whether to close.
     */
    public synchronized int Release()
    {
        if (_refCount <= 0)
        {
            throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");
        }

        --_refCount;
        return _refCount;
    }

    /**
     * Null and duplicate sinks are ignored, so attaching a sink twice still delivers each callback
     * once.
     */
    public synchronized void attachSink(IPdfDocumentAdviseSink sink)
    {
        if (sink != null && !_sinkList.contains(sink))
        {
            _sinkList.add(sink);
        }
    }

    public synchronized void detachSink(IPdfDocumentAdviseSink sink)
    {
        if (sink != null && _sinkList.contains(sink))
        {
            _sinkList.remove(sink);
        }
    }

    public boolean open()
    {
        return true;
    }

    public boolean isOpened()
    {
        return _opened;
    }

    public synchronized void close()
    {
        _renderPending.set(false);
        _opened = false;
    }

    public String getFilePath()
    {
        return _filePath;
    }

    public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest in_pageBitmapRequest);

    public abstract void getPageBitmapAsync(PdfPageBitmapRequest in_pdfPageBitmapRequest);

    public abstract void cancelGetPageBitmap();

    public void onPageBitmapReady(int errorCode, int pageNum, Bitmap bitmap, Rect cropBox)
    {
        _renderPending.set(false);

        // Make a thread safe copy of the list of sink objects and iterate on the copy.
        List<IPdfDocumentAdviseSink> observerList;
        synchronized(this)
        {
            // Copying under the lock lets sinks attach or detach during a callback without a
            // ConcurrentModificationException, and the callbacks run without holding the document
            // lock.
            observerList = new ArrayList<>(_sinkList);
        }

        for (IPdfDocumentAdviseSink sink : observerList)
        {
            sink.onPageBitmapReady(errorCode, pageNum, bitmap, cropBox);
        }
    }
}
