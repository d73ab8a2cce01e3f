/*
 * Hands out mutable bitmaps wrapped in RefCountedBitmap, reusing pooled ones of the same size and
 * config when it can and otherwise allocating new ones against a memory budget taken from the
 * device's maximum memory. A bitmap released by its last holder comes back through returnBitmap;
 * with sample size 1 it is filed in a BitmapPoolList under a BitmapPoolKey, otherwise it is
 * recycled. Retained bytes are capped at half the maximum by trim, which empties least recently
 * used lists, and drain recycles everything pooled. Handed-out bitmaps are tracked weakly for byte
 * counts and dumps. All public methods synchronize on the pool.
 */
package com.prilano.marketing.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;

import com.adobe.reader.ARUtils;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.DeviceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bitmap pool. This provides centralised creation, pooling and releasing of bitmaps.
 *
 */
@Singleton
public class BitmapPool {

    /**
     * Filled by the application graph in the constructor, before either memory limit is computed.
     */
    @Inject BitmapUtils _bitmapUtils;
    @Inject DeviceUtils _deviceUtils;

    /**
     * Pooled, currently unused bitmaps grouped by size and config; only returnBitmap adds lists,
     * and drain clears the whole map.
     */
    private Map<BitmapPoolKey, BitmapPoolList> _retainedBitmapMap = new HashMap<>();
    /**
     * Bitmaps handed out through createRefCountedBitmap; the WeakHashMap backing lets entries drop
     * once a bitmap is otherwise unreachable, so this set keeps no bitmap alive.
     */
    private final Set<Bitmap> _weakReferencedBitmapSet = Collections.newSetFromMap(new WeakHashMap<Bitmap, Boolean>());
    /**
     * Byte cap on _curMemoryRetained that makes trim act: half the maximum memory.
     */
    private int _maxMemoryUsage = 0;
    /**
     * Running byte total of pooled bitmaps, kept by getBitmap, returnBitmap, trim and drain.
     */
    private int _curMemoryRetained = 0;
    /**
     * Byte limit for current usage plus a new bitmap; above it getBitmap drains before allocating.
     */
    private final int _maxMemoryBeforeBitmapPoolDrain;

    @Inject
    public BitmapPool() {
        // Injection must come first because both limits below read _deviceUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Maximum memory is scaled from megabytes to bytes; with 256 the drain limit is 268435456
        // * 0.8F, about 214.7 million bytes, and the retained cap below is 134217728.
        _maxMemoryBeforeBitmapPoolDrain = (int) (_deviceUtils.getMaxMemory() * 1024 * 1024 * 0.8F);
        _maxMemoryUsage = _deviceUtils.getMaxMemory() * 1024 * 1024 / 2;
    }

    /** Gets the bitmap with the specified size and configuration.
     *
     * Note if the pool has to be drained and allowDrain is set, this function may return null.
     *
     * @param targetSize    Size of the bitmap
     * @param config    Config of the bitmap
     * @param allowDrain    Whether null may be returned when the bitmap still can't be created after draining
     * @return the reference counted bitmap, or null
     */
    public synchronized RefCountedBitmap getBitmap(Dimension targetSize, Config config, boolean allowDrain) {
        Bitmap bitmap = null;
        RefCountedBitmap bmp = null;
        // Keys compare by config and dimension, so this new key finds the list filed under an
        // equal one.
        BitmapPoolKey key = new BitmapPoolKey(targetSize, config);
        BitmapPoolList list = _retainedBitmapMap.get(key);

        if(list != null) {
            // Takes the most recently returned bitmap of this size and config, or null when the
            // list is empty.
            bitmap = list.getBitmap();
        }

        if(bitmap != null) {
            // A reused bitmap leaves the pool, so its bytes no longer count as retained.
            _curMemoryRetained -= bitmap.getByteCount();
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap((%d, %d, %b), %s) return existing bitmap", targetSize.width, targetSize.height, allowDrain, config);
            // Null options make createRefCountedBitmap build them through createOptionsToRecycle
            // with argument 1.
            bmp = createRefCountedBitmap(bitmap, null, false);
        }
        else if(canCreateBitmap(targetSize, config)) {
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap((%d, %d, %b), %s) return new bitmap", targetSize.width, targetSize.height, allowDrain, config);
            bmp = createBitmap(targetSize, config);
        }
        else {
            // Over budget: every pooled bitmap is recycled first, whatever allowDrain says, to
            // free room for the new one.
            drain();
            if(allowDrain) {
                // Rechecks the budget after draining; if it still fails, bmp stays null and the
                // caller gets null.
                if(canCreateBitmap(targetSize, config)) {
                    DpsLog.v(DpsLogCategory.BITMAP_POOLING,
                            "BitmapPool.getBitmap((%d, %d, %b), %s) return new bitmap", targetSize.width, targetSize.height,
                            allowDrain, config);
                    bmp = createBitmap(targetSize, config);
                }
            }
            else {
                // Without allowDrain the bitmap is allocated even though the budget check failed;
                // it can only come back null through createBitmap.
                bmp = createBitmap(targetSize, config);
            }
        }

        return bmp;
    }

    /** Returns whether a bitmap can be retrieve from the pool directly based on the specified size and configuration
     *
     * Note if the pool is drained, this function will return false.
     *
     * @param targetSize    Size of the bitmap
     * @param config    Config of the bitmap
     * @return whether a pooled bitmap is available
     */
    public synchronized boolean canGetBitmap(Dimension targetSize, Config config) {
        BitmapPoolKey key = new BitmapPoolKey(targetSize, config);
        BitmapPoolList list = _retainedBitmapMap.get(key);

        // A list that exists but has been emptied counts as unavailable, as does a key never
        // returned to.
        return (list != null) && !list.isEmpty();
    }

    public synchronized boolean canCreateBitmap(Dimension targetSize, Config config) {
        boolean retValue = false;
        // The check counts all current memory usage, not only bitmaps: usage 200000000 plus a
        // 4000000-byte estimate is 204000000, under a 214748364 limit, so this returns true.
        int curUsage = _deviceUtils.getCurrentMemoryUsage();
        int incomingBitmapSize = _bitmapUtils.getEstimatedBitmapSizeInBytes(targetSize.width, targetSize.height, config);

        if(curUsage + incomingBitmapSize <= _maxMemoryBeforeBitmapPoolDrain) {
            retValue = true;
        }

        // The in-use and retained byte sums are computed only for this log line.
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.canCreateBitmap returns %b %d/%d/%d/%d", retValue, curUsage, _maxMemoryBeforeBitmapPoolDrain, getInUseBitmapByteCount(), getRetainedBitmapByteCount());

        return retValue;
    }

    public synchronized boolean canCreateBitmap(int width, int height, Config config) {
        return canCreateBitmap(new Dimension(width, height), config);
    }

    public synchronized RefCountedBitmap refCountBitmap(Bitmap bitmap, Options options) {
        RefCountedBitmap refCountedBmp = null;

        // Only subsampled decodes (inSampleSize other than 1) are wrapped here; full-size ones get
        // null and are handled by refCountPdfBitmap. options must be non-null whenever bitmap is.
        if((bitmap != null) && (options.inSampleSize != 1)) {
            refCountedBmp = createRefCountedBitmap(bitmap, options, false);
        }

        return refCountedBmp;
    }

    public synchronized RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, Options options) {
        RefCountedPdfBitmap refCountedPdfBmp = null;

        // Mirror of refCountBitmap: only inSampleSize 1 is wrapped, and the cast holds because
        // isPdf true builds a RefCountedPdfBitmap.
        if((bitmap != null) && (options.inSampleSize == 1)) {
            refCountedPdfBmp = (RefCountedPdfBitmap) createRefCountedBitmap(bitmap, options, true);
        }

        return refCountedPdfBmp;
    }

    public synchronized boolean returnBitmap(Bitmap bitmap, Options options) {
        boolean isReturned = false;

        // Pooled bitmaps are erased and reused later, which needs a mutable bitmap.
        if(bitmap == null || !bitmap.isMutable()) {
            throw new IllegalArgumentException("BitmapPool.returnBitmap bitmap is null or is not mutable!");
        }

        Dimension dim = new Dimension(bitmap.getWidth(), bitmap.getHeight());

        // Stops tracking the bitmap as handed out; a false result only logs a warning and the
        // return goes on.
        boolean isInPool = removeWeakReferencedBitmap(bitmap);

        if(!isInPool) {
            DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool.returnBitmap((%d, %d), %s) bitmap is NOT weak referenced by BitmapPool", dim.width, dim.height, bitmap.getConfig());
        }

        // Only full-size bitmaps with options are pooled; null options or any other sample size
        // send the bitmap to recycle and the method returns false.
        if(options != null && options.inSampleSize == 1) {
            BitmapPoolKey key = new BitmapPoolKey(dim, bitmap.getConfig());
            BitmapPoolList list = _retainedBitmapMap.get(key);

            if(list == null) {
                list = new BitmapPoolList();
                _retainedBitmapMap.put(key, list);
            }

            list.returnBitmap(bitmap);
            _curMemoryRetained += bitmap.getByteCount();
            // Trimming right after each add keeps retained bytes from staying at or above the cap;
            // this list was just touched, so older lists are picked for trimming before it.
            trim();
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.returnBitmap((%d, %d), %s)", dim.width, dim.height, bitmap.getConfig());
            isReturned = true;

        }
        else {
            bitmap.recycle();
        }

        return isReturned;
    }

    /** Drain the bitmaps in the pool
     *
     * @return Total number of bytes drained.
     */
    public synchronized int drain() {
        int byteDrained = 0;

        // Each list recycles its bitmaps and reports their bytes; the lists themselves are dropped
        // by the clear below.
        for(Entry<BitmapPoolKey, BitmapPoolList> entry : _retainedBitmapMap.entrySet()) {
            BitmapPoolKey key = entry.getKey();
            BitmapPoolList list = entry.getValue();
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.drain((%d, %d), %s)", key.getDimension().width, key.getDimension().height, key.getConfig());
            byteDrained += list.drain();
        }

        if(byteDrained > 0) {
            // A collection is requested only when something was recycled.
            System.gc();
        }

        _retainedBitmapMap.clear();
        _curMemoryRetained = 0;

        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.drain byteDrained=%d", byteDrained);

        return byteDrained;
    }

    public synchronized int getRetainedBitmapByteCount() {
        int byteCount = 0;

        // Sums live from the lists, so it holds even if _curMemoryRetained has drifted; trim uses
        // it to resync.
        for(BitmapPoolList list : _retainedBitmapMap.values()) {
            byteCount += list.getByteCount();
        }

        return byteCount;
    }

    public synchronized void releaseResources(boolean dumpBitmaps) {
        int drained = drain();

        if(drained == 0) {
            // Nothing was drained, so drain() did not collect; force a collection anyway
            System.gc();
        }

        int weakReferencedBytes = 0;
        // Sums bytes of handed-out bitmaps still tracked after the collection request, for the log
        // only.
        for(Bitmap bmp : _weakReferencedBitmapSet) {
            weakReferencedBytes += bmp.getByteCount();
        }

        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.ReleaseResource drained=%d, weakReferencedBytes=%d", drained, weakReferencedBytes);

        if(dumpBitmaps) {
            dumpWeakReferencedBitmaps();
        }
    }

    private synchronized RefCountedBitmap createRefCountedBitmap(Bitmap bitmap, Options options, boolean isPdf) {
        // Null options are replaced by createOptionsToRecycle(bitmap, 1); the stored options later
        // decide in returnBitmap whether the bitmap is pooled or recycled.
        RefCountedBitmap refCountedBitmap =
            isPdf ? new RefCountedPdfBitmap(bitmap, options == null ? _bitmapUtils.createOptionsToRecycle(bitmap, 1) : options, this) :
                new RefCountedBitmap(bitmap, options == null ? _bitmapUtils.createOptionsToRecycle(bitmap, 1) : options, this);
        // Every wrapper made here is tracked, pooled reuse and new allocations alike.
        _weakReferencedBitmapSet.add(bitmap);

        return refCountedBitmap;
    }

    private synchronized boolean removeWeakReferencedBitmap(Bitmap bitmap) {
        return _weakReferencedBitmapSet.remove(bitmap);
    }

    /** Creates a bitmap (regradless of whether BitmapPool can be drained)
     *
     * @param targetSize    Size of the bitmap
     * @param config    Config of the bitmap
     * @return the reference counted bitmap, or null if it could not be created
     */
    private synchronized RefCountedBitmap createBitmap(Dimension targetSize, Config config) {
        RefCountedBitmap bmp = null;

        // Invalid dimensions yield null without allocating; with allowDrain false this is how
        // getBitmap can still return null.
        if(!targetSize.isValid()) {
            DpsLog.w(DpsLogCategory.BITMAP_POOLING, "BitmapPool.createBitmap((%d, %d), %s) return null", targetSize.width, targetSize.height, config);
        }
        else {
            Bitmap newBitmap = Bitmap.createBitmap(targetSize.width, targetSize.height, config);

            if(newBitmap != null) {
                DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.createBitmap((%d, %d), %s) return bitmap", targetSize.width, targetSize.height, config);
                bmp = createRefCountedBitmap(newBitmap, null, false);
            }
            else {
                DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapPool.createBitmap((%d, %d), %s) return null", targetSize.width, targetSize.height, config);
            }
        }

        return bmp;
    }

    /**
     * Trims off excess number of bitmaps, they are picked from the bitmapLists
     * that are least accessed.
     */
    private synchronized void trim() {
        // Acts only at or above the cap; with a cap of 100 bytes and 130 retained, 30 bytes are
        // asked of the least recently used list.
        if(_curMemoryRetained >= _maxMemoryUsage) {
            DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapPool.trim _curMemoryRetained=%d _maxMemoryUsage=%d)", _curMemoryRetained, _maxMemoryUsage);
            BitmapPoolList list;
            int bytesToBeTrimmed;
            // Null means no non-empty list is left, which ends the loop even when the target is
            // not yet met.
            while((list = getBitmapListToBeTrimmed()) != null) {
                bytesToBeTrimmed = _curMemoryRetained - _maxMemoryUsage;
                // A list may free more than asked because it removes whole bitmaps; with 20-byte
                // bitmaps a 30-byte request frees 40.
                _curMemoryRetained -= list.trim(bytesToBeTrimmed);
                if (_curMemoryRetained <= _maxMemoryUsage) {
                    break;
                }
            }
            // Resyncs the counter from the lists themselves after trimming.
            _curMemoryRetained = getRetainedBitmapByteCount();
        }
    }

    private synchronized BitmapPoolList getBitmapListToBeTrimmed() {
        BitmapPoolList LRUBitmapList = null;

        for (BitmapPoolList currentBitmapList : _retainedBitmapMap.values()) {
            // The first non-empty list seeds the search; empty lists are never chosen.
            if(LRUBitmapList == null && !currentBitmapList.isEmpty()) {
                LRUBitmapList = currentBitmapList;
            }
            else if (!currentBitmapList.isEmpty() && currentBitmapList.getLastAccessTime().before(LRUBitmapList.getLastAccessTime())) {
                LRUBitmapList = currentBitmapList;
            }
        }

        return LRUBitmapList;
    }

    /**
     * Bytes of handed-out bitmaps still tracked; used only in the canCreateBitmap log.
     */
    private synchronized int getInUseBitmapByteCount() {
        int byteCount = 0;

        for(Bitmap bmp : _weakReferencedBitmapSet) {
            byteCount += bmp.getByteCount();
        }

        return byteCount;
    }

    private synchronized void dumpWeakReferencedBitmaps() {
        int counter = 0;

        // Each tracked bitmap is saved under a running index starting at 0.
        for(Bitmap bmp : _weakReferencedBitmapSet) {
            ARUtils.saveBitmapToSdCard(counter, bmp);
            counter++;
        }
    }

}
