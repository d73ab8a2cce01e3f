package com.prilano.marketing.pdf;

import android.content.Context;

import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

/**
 * Loads the native PDF (Portable Document Format) library and, if it loaded successfully,
 * provides PdfDocument instances backed by it.
 */
public class TetraPdfLibrary extends PdfLibrary {
    /**
     * Static, so all instances share one viewer; a later constructor that loads the library
     * replaces it. postToWorkerThread and trimCache do nothing while it is null.
     */
    private static ARViewer _arViewer = null;

    public TetraPdfLibrary(Context context) {
        super(context);
        // _initialized gates every later native call. If loading the library from this path fails,
        // no viewer is created and newPdfDocument returns null.
        _initialized = JNIInitializer.ensureInit(context.getApplicationInfo().dataDir + "/lib/libAdobeReader.so");
        if (_initialized) {
            // Initialize required JNI methods.
            ARApp.init(_appContext);
            _arViewer = new ARViewer(_appContext, this);
        }
        else {
            DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
        }
    }

    /**
     * Retrieves the PdfDocument handle for the supplied file path, creating it if needed.
     * Documents are reference counted; each call adds a reference.
     * Returns null if the library is not initialized.
     */
    @Override
    public synchronized PdfDocument newPdfDocument(String pdfFilePath) {
        if (pdfFilePath == null || pdfFilePath.isEmpty())
        {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }

        // Check initialized before updating the bitmap pool.
        if (!_initialized)
            return null;

        // Runs on every successful call, including repeat requests for a path that is already
        // open.
        ARApp.getBitmapPool().onNewPDFDocument();

        // There is one document per path. A second request for the same path returns the same
        // instance with one more reference.
        PdfDocument pdfDocument = _pdfDocMap.get(pdfFilePath);
        if (pdfDocument == null) {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", pdfFilePath);
            pdfDocument = new TetraPdfDocument(this, pdfFilePath);

            // Put the document in the map.
            _pdfDocMap.put(pdfFilePath, pdfDocument);
        }

        pdfDocument.AddRef();
        return pdfDocument;
    }

    /**
     * Post the provided runnable to the PDF library worker thread.
     */
    @Override
    public void postToWorkerThread(Runnable runnable) {
        if (_arViewer != null)
        {
            _arViewer.postToWorkerThread(runnable);
        }
    }

    @Override
    public synchronized void releaseResources() {
        super.releaseResources();
        // Null trims the cache without naming a document view manager.
        trimCache(null);

        ARApp.getBitmapPool().releaseResource();
    }

    /**
     * @param optionalPDFContext the document view manager to trim the cache for, or null.
     */
    public synchronized void trimCache(ARDocViewManager optionalPDFContext) {
        if (_arViewer != null) {
            _arViewer.trimCache(optionalPDFContext);
        }
    }
}
