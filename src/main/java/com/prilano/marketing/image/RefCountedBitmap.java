package com.prilano.marketing.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

/**
 * Reference counting bitmap wrapping a bitmap. This prevents the bitmap from being prematurely recycled even in the presence of both
 * the UI thread and background tasks.
 * 
 */
public class RefCountedBitmap {

    private Bitmap _bitmap;
    /**
     * Starts at 1, which stands for the creator's reference. Every retain() needs a matching
     * release().
     */
    private int _referenceCount = 1;
    private BitmapFactory.Options _options;

    private final BitmapPool _pool;
    private Rect _viewport = null;
    private float _scalingFactor = 1.0f;

    public RefCountedBitmap(final Bitmap bitmap, Options options, BitmapPool pool) {
        if(bitmap == null) {
            throw new NullPointerException("Must pass in a non-null bitmap!");
        }

        _bitmap = bitmap;
        _options = options;
        _pool = pool;
    }

    /** Gets the bitmap.
     *
     * @return the bitmap.
     */
    public synchronized Bitmap getBitmap() {
        return _bitmap;
    }

    /**
     * Increments the reference count.
     */
    public synchronized void retain() {
        ++_referenceCount;
    }

    /**
     * Decrements the reference count. If the last reference is removed
     * the underlying bitmap is returned to the pool or recycled.
     */
    public synchronized void release() {
        if(_referenceCount == 0) {
            throw new IllegalStateException("Cannot release a bitmap that has already reached a reference count of 0!");
        }

        --_referenceCount;

        // After this the wrapper holds no bitmap, so getBitmap() returns null and further releases
        // only decrement down to zero.
        if((_referenceCount == 0) && (null != _bitmap)) {           
            boolean bmpReturned = false;
             
            if(_pool != null) {
                bmpReturned = _pool.returnBitmap(_bitmap, _options);
            }

            // Covers a null pool and bitmaps the pool refused. Refused bitmaps include any whose
            // options have inSampleSize other than 1.
            if(!bmpReturned) {
                _bitmap.recycle();
            }

            _bitmap = null;
        }
    }

    public void setOptions(BitmapFactory.Options options) {
        _options = options;
    }
    
    public void setViewport(Rect viewport) {
        _viewport = viewport;
    }

    public Rect getViewport() {
        return _viewport;
    }
    
    public void setScalingFactor(float scalingFactor) {
        _scalingFactor = scalingFactor;
    }
    
    public float getScalingFactor() {
        return _scalingFactor;
    }

    /**
     * Hands the bitmap to a new wrapper whose count starts at 1. This wrapper keeps its own count
     * but no bitmap, so its release no longer returns or recycles anything.
     */
    public synchronized RefCountedPdfBitmap toPdf() {
        RefCountedPdfBitmap refCountedPdfBmp = new RefCountedPdfBitmap(_bitmap, _options, _pool);
        refCountedPdfBmp.setScalingFactor(_scalingFactor);
        refCountedPdfBmp.setViewport(_viewport);
        _bitmap = null;

        return refCountedPdfBmp;
    }
}
