package com.prilano.marketing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A utility class for the Subcomponents related to {@link Bitmap}s.
 */
@Singleton
public class BitmapUtils {

    /**
     * Constructs a new {@link BitmapUtils} instance.
     */
    @Inject
    public BitmapUtils() {
        // Empty constructor
    }

    /**
     * Creates and returns a {@link BitmapFactory.Options} object that is configured to recycle the received {@link Bitmap}, subject to the received inSampleSize.
     *
     * @param inBitmap
     *            the {@link Bitmap} that will attempt to be reused for the {@link BitmapFactory.Options} object that is being returned. It's up to the
     *            {@link BitmapFactory} in the downstream pipeline, to decide whether or not a {@link Bitmap} can actually be recycled.
     * @param inSampleSize
     *            the amount of sub-sampling to be applied, based on <code>inBitmap</code> (see {@link BitmapFactory.Options#inSampleSize} for more details). A
     *            value of <code>1</code> (or less) means no sub-sampling should be applied to the <code>inBitmap</code> while new Bitmap instances are being
     *            decoded using <code>inBitmap</code> as the reuse target. A value of <code>2</code> means that the new Bitmap loaded should download at 1/2 the
     *            dimensions of <code>inBitmap</code> (resulting in a 1/4 the memory footprint). See {@link BitmapFactory.Options#inSampleSize} for more details.
     * @return a {@link BitmapFactory.Options} object that is configured to recycle the received {@link Bitmap}, subject to <code>inSampleSize</code>.
     */
    public BitmapFactory.Options createOptionsToRecycle(Bitmap inBitmap, int inSampleSize) {
        // Each call builds a new Options object, so callers can change the returned one without
        // affecting other decodes.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inBitmap = inBitmap;
        options.inSampleSize = inSampleSize;
        // The decoded result is mutable, so it can in turn be passed as inBitmap to a later
        // decode.
        options.inMutable = true;
        return options;
    }

    /**
     * Estimates the amount of memory, in bytes, needed to store a {@link Bitmap} of the received <code>width</code> and <code>height</code>, assuming the Bitmap
     * will be created with config when using {@link Bitmap.Config#ARGB_8888}.
     *
     * @param width
     *            the width of the desired {@link Bitmap}, in pixels.
     * @param height
     *            the height of the desired {@link Bitmap}, in pixels.
     * @return the amount of memory, in bytes, needed to store a {@link Bitmap} of the received <code>width</code> and <code>height</code>, assuming the Bitmap will
     *         be created with config when using {@link Bitmap.Config#ARGB_8888}.
     */
    public int getEstimatedBitmapSizeInBytes(int width, int height) {
        return getEstimatedBitmapSizeInBytes(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Estimates the amount of memory, in bytes, needed to store a {@link Bitmap} of the received <code>width</code> and <code>height</code>, assuming the Bitmap
     * will be created with config <code>bitmapConfig</code>.
     *
     * @param width
     *            the width of the desired {@link Bitmap}, in pixels.
     * @param height
     *            the height of the desired {@link Bitmap}, in pixels.
     * @param bitmapConfig
     *            the {@link Bitmap.Config} of the resulting {@link Bitmap}.
     * @return the amount of memory, in bytes, needed to store a {@link Bitmap} of the received <code>width</code> and <code>height</code>, assuming the Bitmap will
     *         be created with config <code>bitmapConfig</code>.
     */
    public int getEstimatedBitmapSizeInBytes(int width, int height, Bitmap.Config bitmapConfig) {
        // Example: 1080 x 1920 at ARGB_8888 is 1080 * 1920 * 4 = 8,294,400 bytes. The product is
        // int arithmetic, so callers must keep width * height * bytes-per-pixel within int range.
        return width * height * getBytesPerPixel(bitmapConfig);
    }

    /**
     * Gets the number of bytes per pixel for the received {@link Bitmap.Config}.
     *
     * @param config
     *            the {@link Bitmap.Config} whose bytes-per-pixel are requested.
     * @return the number of bytes per pixel for the received {@link Bitmap.Config}.
     */
    public int getBytesPerPixel(Bitmap.Config config) {
        // A null config throws NullPointerException from the enum switch. Any config not listed
        // below throws IllegalArgumentException.
        switch (config) {
            case ARGB_4444:
                // On KitKat and later, ARGB_4444 is estimated at 4 bytes per pixel, the same as
                // ARGB_8888. Earlier releases count it as 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return 4;
                } else {
                    return 2;
                }
            case ALPHA_8:
                return 1;
            case RGB_565:
                return 2;
            case ARGB_8888:
                return 4;
            default:
                throw new IllegalArgumentException("Unsupported config: " + config);
        }
    }
}
