package com.prilano.marketing.pdf;

import android.content.Context;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.image.BitmapPool;

import javax.inject.Inject;

/*
 File Name: MuPdfLibrary.java

 Abstract:
   MuPDF implementation of the PDF library wrapper.

   Additional info:
   Thread-safe API (Java default monitor locks through synchronized methods).
 */
public class MuPdfLibrary extends PdfLibrary
{
    /**
     * Static and filled by static injection. It must be set before the first document is created,
     * or documents get a null pool.
     */
    @Inject static BitmapPool _bitmapPool;
    private static MuPdfWorkerThread _workerThread = null;

    /**
     * Waits until the worker's handler exists, so later posts are not dropped. An interrupt ends
     * the wait early.
     */
    public MuPdfLibrary(Context context)
    {
        super(context);
        _initialized = true;

        Object readySignal = new Object();
        _workerThread = new MuPdfWorkerThread(readySignal);
        _workerThread.start();

        synchronized(readySignal)
        {
            try
            {
                // The loop re-checks readiness, which covers spurious wakeups and a notify sent
                // before this thread waits.
                while (!_workerThread.isReady())
                {
                    readySignal.wait();
                }
            }
            catch (InterruptedException e)
            {
                // Suppress.
            }
        }
    }

    // A thread-safe method to create a new PdfDocument or reuse the one already open for filePath.
    @Override
    public synchronized MuPdfDocument newPdfDocument(String filePath)
    {
        if (filePath == null || filePath.isEmpty())
        {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }

        // One shared document per path. Each call adds a reference that must be balanced by
        // releasePdfDocument.
        MuPdfDocument pdfDoc = (MuPdfDocument)_pdfDocMap.get(filePath);
        if (pdfDoc == null)
        {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
            pdfDoc = new MuPdfDocument(this, _bitmapPool, filePath);
            _pdfDocMap.put(filePath, pdfDoc);
        }

        // Keep track of the number of concurrent open requests to manage PdfDocument life cycle.
        pdfDoc.AddRef();

        return pdfDoc;
    }

    @Override
    public void postToWorkerThread(Runnable taskAction)
    {
        _workerThread.post(taskAction);
    }
}
