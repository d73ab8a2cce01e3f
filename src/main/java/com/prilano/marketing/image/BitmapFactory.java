/*
 * Decodes images from files, byte arrays and article assets into bitmaps that are no larger than
 * MAX_BITMAP_SIZE on either side, using power-of-two subsampling, and hands them out as
 * reference-counted bitmaps from the shared BitmapPool. Each decode first reads only the image
 * bounds, then getMinimumInSampleSize picks a sample size. At sample size 1 the pixels are decoded
 * into a pooled bitmap of exactly that size; otherwise a new bitmap is decoded and registered with
 * the pool. MAX_BITMAP_SIZE is fixed once, when the class loads, from the screen size.
 */
package com.prilano.marketing.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.content.MemoryManager;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.FileUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapFactory {

  /**
   * Computed once at class load from the screen's larger side, so it is either 2048 or 4096 for
   * the life of the process.
   */
  public static final int MAX_BITMAP_SIZE = getMaxBitmapSize();
  @Inject
  static DeviceUtils _deviceUtils;
  @Inject
  FileUtils _fileUtils;
  @Inject
  BitmapUtils _bitmapUtils;
  @Inject
  BitmapPool _bitmapPool;
  @Inject
  SettingsService _settingService;
  @Inject
  FolioViewModel _model;
  @Inject
  MemoryManager _memoryManager;

  @Inject
  public BitmapFactory() {
    // Fills the @Inject instance fields from the application graph during construction; when the
    // object is created through the adapter's get(), injectMembers then assigns them again.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  /**
   * Returns the options object rather than a bitmap; the decoded image, or null after an
   * out-of-memory error, is left in options.inBitmap. Callers can pass the returned options back
   * in so that a same-sized asset is decoded into that bitmap.
   */
  public android.graphics.BitmapFactory.Options decodeAssetWithoutBitmapPool(Article article,
                                                                             Overlay overlay,
                                                                             IContentLifecycle.LifecycleState
                                                                                 contentLifecycleState,
                                                                             Asset asset, android.graphics
      .BitmapFactory.Options options) {
    Bitmap outBitmap = null;
    // If options are passed with a null inBitmap, neither branch runs, so the caller's sample size
    // is used unchanged.
    if (null == options) {
      options = new android.graphics.BitmapFactory.Options();
      options.inMutable = true;
      options.inSampleSize = getMinimumInSampleSize(asset.size);
    } else if (null != options.inBitmap &&
               (1 != options.inSampleSize || asset.size.width != options.inBitmap.getWidth() ||
                asset.size.height != options.inBitmap.getHeight())) {
      // Reuse needs sample size 1 and an exact width and height match; otherwise the old bitmap is
      // recycled and the sample size is recomputed for this asset.
      options.inBitmap.recycle();
      options.inBitmap = null;
      options.inSampleSize = getMinimumInSampleSize(asset.size);
    }
    String imagePath = asset.uri.getPath();
    try {
      outBitmap = android.graphics.BitmapFactory.decodeFile(imagePath, options); //open bitmap
    } catch (OutOfMemoryError e) {
      _memoryManager.onOutOfMemory(overlay, contentLifecycleState);
    }
    // Storing the result here is what lets the next call reuse it as a decode target.
    options.inBitmap = outBitmap;
    return options;
  }

  /**
   * Returns null on any failure, after logging it. A bitmap taken from the pool is kept only if
   * the decoder wrote into that same object.
   */
  public RefCountedBitmap decodeFile(String fileName) {
    RefCountedBitmap refCountedBitmap;
    fileName = _fileUtils.normalizeUnicodeInFilePath(fileName);
    Dimension dimension = getDimensions(fileName);
    int inSampleSize = getMinimumInSampleSize(dimension);
    Dimension scaledDimension = getScaledDimensions(dimension, inSampleSize);
    // Subsampled images never reuse a pooled bitmap; the pool only wraps the freshly decoded one.
    if (1 != inSampleSize) {
      android.graphics.BitmapFactory.Options options =
          _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
      Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(fileName, options);
      refCountedBitmap = _bitmapPool.refCountBitmap(bitmap, options);
    } else {
      // If the pool has no bitmap of this size, no decode is tried and the method returns null.
      refCountedBitmap = _bitmapPool.getBitmap(scaledDimension, Bitmap.Config.ARGB_8888, false);
      if (null != refCountedBitmap) {
        android.graphics.BitmapFactory.Options options =
            _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), inSampleSize);
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(fileName, options);
        // Either the decode failed or the decoder allocated its own bitmap, so the pooled bitmap's
        // reference is released instead of being returned with the wrong pixels.
        if (null == bitmap || bitmap != refCountedBitmap.getBitmap()) {
          refCountedBitmap.release();
          refCountedBitmap = null;
        } else {
          refCountedBitmap.setOptions(options);//it is the same as the bitmap got from cache
        }
      }
    }
    if (null == refCountedBitmap) {
      DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
    }
    return refCountedBitmap;
  }


  /**
   * Same flow as decodeFile, but for a slice of a byte array and without path normalization.
   */
  public RefCountedBitmap decodeByteArray(byte[] data, int offset, int length) {
    RefCountedBitmap refCountedBitmap;
    Dimension dimension = getDimensions(data, offset, length);
    int inSampleSize = getMinimumInSampleSize(dimension);
    Dimension scaledDimension = getScaledDimensions(dimension, inSampleSize);
    if (1 != inSampleSize) {
      android.graphics.BitmapFactory.Options options =
          _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
      Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
      refCountedBitmap = _bitmapPool.refCountBitmap(bitmap, options);
    } else {
      refCountedBitmap = _bitmapPool.getBitmap(scaledDimension, Bitmap.Config.ARGB_8888, false);
      if (null != refCountedBitmap) {
        android.graphics.BitmapFactory.Options options =
            _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), 1);
        Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
        if (null == bitmap || bitmap != refCountedBitmap.getBitmap()) {
          DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeByteArray failed.");
          refCountedBitmap.release();
          refCountedBitmap = null;
        } else {
          refCountedBitmap.setOptions(options);//it is the same as the bitmap got from cache
        }
      }
    }
    if (null == refCountedBitmap) {
      DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
    }
    return refCountedBitmap;
  }

  /**
   * Returns the smallest power of two that brings the larger side within MAX_BITMAP_SIZE. For
   * example, with a limit of 2048, a 5000x3000 image gives ratio ceil(5000/2048)=3, then power
   * ceil(log2 3)=2, so the sample size is 4. Images within the limit on both sides give 1.
   */
  public int getMinimumInSampleSize(Dimension dimension) {
    int inSampleSize = 1;
    if ((dimension.width > MAX_BITMAP_SIZE) || (dimension.height > MAX_BITMAP_SIZE)) {
      int ratio;
      if (dimension.width > dimension.height) {
        ratio = (int) Math.ceil((double) dimension.width / MAX_BITMAP_SIZE);
      } else {
        ratio = (int) Math.ceil((double) dimension.height / MAX_BITMAP_SIZE);
      }
      // Rounds the ratio up to a power of two, because the Android decoder honours sample sizes
      // only as powers of two.
      int power = (int) Math.ceil(Math.log(ratio) / Math.log(2));
      inSampleSize = (int) Math.pow(2, power);
    }
    return inSampleSize;
  }

  /**
   * Integer division truncates, so 5000x3001 at sample size 4 gives 1250x750. At sample size 1 the
   * same Dimension object is returned.
   */
  public Dimension getScaledDimensions(final Dimension dimension, final int inSample) {
    if (1 > inSample) {
      throw new IllegalArgumentException("inSample size must be greater than 0");
    }
    Dimension scaledDimension = dimension;
    if (1 != inSample) {
      scaledDimension = new Dimension(dimension.width / inSample, dimension.height / inSample);
    }
    return scaledDimension;
  }

  /**
   * If the bitmap already has the target size, it is returned as is. Otherwise the pixels are
   * drawn, with filtering, into a pooled bitmap of the target size. The source is not released
   * here, and null is returned when the pool has no bitmap to give.
   */
  public RefCountedBitmap createScaledBitmap(RefCountedBitmap bitmap, int scaledWidth, int scaledHeight) {
    RefCountedBitmap scaledBitmap = bitmap;
    Bitmap bm = bitmap.getBitmap();
    final int width = bm.getWidth();
    final int height = bm.getHeight();
    if (scaledWidth != width || scaledHeight != height) {
      scaledBitmap =
          _bitmapPool.getBitmap(new Dimension(scaledWidth, scaledHeight), Bitmap.Config.ARGB_8888, false);
      if (null == scaledBitmap) {
        DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.createScaledBitmap failed.");
        return null;
      }
      Canvas c = new Canvas();
      Paint p = new Paint();
      p.setFilterBitmap(true);
      c.setBitmap(scaledBitmap.getBitmap());
      c.drawBitmap(bm, null, new Rect(0, 0, scaledWidth, scaledHeight), p);
      // The pixels now come from drawing, not from a decode with matching options, so any stored
      // options are cleared.
      scaledBitmap.setOptions(null);
    }
    return scaledBitmap;
  }

  /**
   * Returns null for a null input. Before copying, the pool is drained if it reports that it
   * cannot create a bitmap of this size and config.
   */
  public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap) {
    RefCountedPdfBitmap bitmapFromPDFPage = null;
    if (null != bitmap) {
      if (!_bitmapPool.canCreateBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig())) {
        _bitmapPool.drain();
      }
      // The copy keeps the source's config and mutability, and the caller still owns the original
      // bitmap.
      Bitmap bm = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
      android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(bm, 1);
      bitmapFromPDFPage = _bitmapPool.refCountPdfBitmap(bm, options);
    }
    return bitmapFromPDFPage;

  }

  public void releaseResources(boolean immediate) {
    _bitmapPool.releaseResources(immediate);
  }

  /**
   * A bounds-only decode fills outWidth and outHeight without allocating pixels.
   */
  private Dimension getDimensions(String fileName) {
    android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    android.graphics.BitmapFactory.decodeFile(fileName, options);
    return new Dimension(options.outWidth, options.outHeight);
  }

  private Dimension getDimensions(byte[] data, int offset, int length) {
    android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
    return new Dimension(options.outWidth, options.outHeight);
  }


  /**
   * Returns 2048 when the larger screen side is at most 2048, and 4096 otherwise. Above 4096 the
   * size is logged as unsupported but still capped at 4096, so a 2560x1600 screen gives 4096.
   */
  private static int getMaxBitmapSize() {
    int maxBitmapSize = 2048;
    DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
    int max = Math.max(dm.widthPixels, dm.heightPixels);
    if (max > 2048) {
      if (max > 2048 && max <= 4096) {
        maxBitmapSize = 4096;
      } else {
        DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED" + "(%d)", max);
        maxBitmapSize = 4096;
      }
    }
    DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxBitmapSize);
    return maxBitmapSize;
  }
}
