/*
 * Holds pooled bitmaps of one size and config as a stack: returned bitmaps are erased and pushed
 * at the front, and reuse pops from the front. Each successful get or return stamps a last-access
 * time that BitmapPool uses to pick lists for trimming, while drain and trim recycle bitmaps and
 * report the bytes they freed.
 */
package com.prilano.marketing.image;

import android.graphics.Bitmap;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of bitmaps that are pooled to be retained.
 * 
 */
public class BitmapPoolList {

    /**
     * Set at construction, so a new list counts as just accessed.
     */
    private Time _lastAccessTime = new Time();
    private List<Bitmap> _bitmaps = new ArrayList<>();
   
    public BitmapPoolList() {
        _lastAccessTime.setToNow();
    }
   
    public synchronized Bitmap getBitmap() {
        Bitmap bmp = null;

        if(_bitmaps.size() > 0) {
            bmp = _bitmaps.remove(0);
        }

        // Taking from an empty list leaves the access time unchanged.
        if(bmp != null) {
            _lastAccessTime.setToNow();
        }
        
        return bmp;
    }
    
    public synchronized boolean returnBitmap(Bitmap bitmap) {
        boolean result = false;

        if(bitmap != null) {
            if(!bitmap.isMutable()) {
                throw new IllegalArgumentException("Bitmap must be mutable!");
            }

            // Cleared to transparent so the next user starts from a blank bitmap.
            bitmap.eraseColor(0);
            _bitmaps.add(0, bitmap);
            _lastAccessTime.setToNow();
            result = true;
        }

        return result;
    }
    
    public Time getLastAccessTime() {
        return _lastAccessTime;
    }

    public synchronized int drain() {
        int totalBytesDrained = 0;

        Iterator<Bitmap> iter = _bitmaps.iterator();

        while(iter.hasNext()) {
            Bitmap bmp = iter.next();
            totalBytesDrained += bmp.getByteCount();
            bmp.recycle();
            iter.remove();
        }
        
        _bitmaps.clear();
        return totalBytesDrained;
    }
    
    public synchronized int trim(int sizeInByte) {
        int bytesTrimmed = 0;

        Iterator<Bitmap> iterator = _bitmaps.iterator();

        while(iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            bytesTrimmed += bitmap.getByteCount();
            bitmap.recycle();
            iterator.remove();
            
            // Checked after each removal, so at least one bitmap goes even when sizeInByte is zero
            // or less, and the total can exceed the request.
            if(bytesTrimmed >= sizeInByte) {
                break;
            }
        }

        return bytesTrimmed;
    }

    public synchronized int getByteCount() {
        int byteCount = 0;

        for(Bitmap bmp : _bitmaps) {
            byteCount += bmp.getByteCount();
        }

        return byteCount;
    }

    public synchronized boolean isEmpty() {
        return _bitmaps.isEmpty();
    }

}
