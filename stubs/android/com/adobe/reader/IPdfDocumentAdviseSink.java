// Stand-in for the native PDF engine's callback interface, which can't be had: what a document
// tells its observers when a page bitmap is ready.
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface IPdfDocumentAdviseSink
{
    void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
