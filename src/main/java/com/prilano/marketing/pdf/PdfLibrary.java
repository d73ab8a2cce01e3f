/*
 * Tracks open PdfDocuments in a static map keyed by file path and manages their lifetime with
 * reference counts. Subclasses add entries in newPdfDocument. releasePdfDocument drops a reference
 * and, at zero, closes the document and removes its entry. onGetPageBitmap keeps one extra
 * reference on the document that last rendered and releases the previous one. releaseResources
 * drops that reference and closes whatever remains.
 */
package com.prilano.marketing.pdf;

import android.content.Context;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 File Name: PdfLibrary.java

 Abstract:
   Base class of PDF library wrapper.
 */
public abstract class PdfLibrary
{
    /**
     * These fields are static and shared by every instance, so constructing another library
     * replaces the map and context for all of them.
     */
    protected static boolean _initialized = false;

    protected static Context _appContext = null;
    protected static PdfDocument _currentPdf = null;
    protected static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;

    public PdfLibrary(Context context)
    {
        if (context == null)
        {
            throw new NullPointerException("context was null");
        }

        _appContext = context;
        _pdfDocMap = new ConcurrentHashMap<>();
    }

    public abstract PdfDocument newPdfDocument(String filePath);

    public synchronized void releasePdfDocument(PdfDocument pdfDoc)
    {
        if (_initialized)
        {
            if (pdfDoc != null)
            {
                // The document is closed before its map entry is removed, both under this lock,
                // which the synchronized newPdfDocument also takes.
                if (pdfDoc.Release() == 0)
                {
                    DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDoc.getFilePath());
                    pdfDoc.close();
                    _pdfDocMap.remove(pdfDoc.getFilePath());
                }
            }
        }
    }

    public synchronized void onGetPageBitmap(PdfDocument newPdf)
    {
        DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", newPdf.getFilePath());

        // Release ownership of the prior PdfDocument.
        releasePdfDocument(_currentPdf);

        _currentPdf = newPdf;
        _currentPdf.AddRef(); // Add ref for the PdfLibrary ownership.
    }

    public synchronized void releaseResources()
    {
        if (_initialized)
        {
            // Dispose the last PdfDocument created by onGetPageBitmap().
            releasePdfDocument(_currentPdf);
            _currentPdf = null;

            // Any entry left here was not released by its owners; each is closed and the map is
            // then cleared.
            if (!_pdfDocMap.isEmpty())
            {
                DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size());

                for (Map.Entry<String, PdfDocument> mapEntry: _pdfDocMap.entrySet())
                {
                    mapEntry.getValue().close();
                }

                _pdfDocMap.clear();
            }
        }
    }

    public PdfDocument getCurrentPdf()
    {
        return _currentPdf;
    }

    public abstract void postToWorkerThread(Runnable taskAction);
}
