package com.prilano.marketing.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

/**
 * 
 * Reference counting PDF bitmap wrapping a bitmap, with extended value such as cropbox
 * and rendering duration.
 * 
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {

    private Rect _cropBox = null;
    private long _renderedDur = 0L;

    public RefCountedPdfBitmap(final Bitmap bitmap, Options options, BitmapPool pool) {
        super(bitmap, options, pool);
    }

    /**
     * These accessors lock on the same instance as the base class methods.
     */
    public synchronized void setCropBox(Rect cropBox) {
        _cropBox = cropBox;
    }

    public synchronized Rect getCropBox() {
        return _cropBox;
    }
    
}
