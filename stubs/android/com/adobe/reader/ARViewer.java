// Stand-in for the native PDF engine's viewer, which can't be had: it keeps the engine's worker
// thread, on which the app's tasks run in order; it holds no page cache to trim.
package com.adobe.reader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.prilano.marketing.pdf.TetraPdfLibrary;

public class ARViewer
{
    private final Handler _workerHandler;

    public ARViewer(Context context, TetraPdfLibrary pdfLibrary)
    {
        HandlerThread workerThread = new HandlerThread("ARViewerWorkerThread");
        workerThread.start();
        _workerHandler = new Handler(workerThread.getLooper());
    }

    public void postToWorkerThread(Runnable runnable)
    {
        _workerHandler.post(runnable);
    }

    public void trimCache(ARDocViewManager docViewManager)
    {
    }
}
