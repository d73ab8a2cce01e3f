/*
 * Map key pairing a bitmap's dimension and config, so BitmapPool files bitmaps of equal size and
 * config in the same list.
 */
package com.prilano.marketing.image;

import android.graphics.Bitmap;

import com.prilano.marketing.foliomodel.Dimension;

/**
 * Key for getting the BitmapPoolList in {@link BitmapPool}.
 *
 */
public class BitmapPoolKey {

    private final Dimension _dimension;
    private final Bitmap.Config _config;

    public BitmapPoolKey(Dimension dimension, Bitmap.Config config) {
        _dimension = dimension;
        _config = config;
    }

    public Dimension getDimension() {
        return _dimension;
    }

    public Bitmap.Config getConfig() {
        return _config;
    }

    @Override
    public boolean equals(Object other) {
        boolean ret = true;

        if(!(other instanceof BitmapPoolKey)) {
            ret = false;
        }
        else {
            BitmapPoolKey key = (BitmapPoolKey) other;

            // Keys match when they are the same object, or share the identical config and equal
            // dimensions.
            if((key != this) && (_config != key._config || !_dimension.equals(key._dimension))) {
                ret = false;
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        int hash;

        // All ARGB_8888 keys share one hash and are told apart by equals alone; other configs hash
        // from the dimension plus a constant.
        if(_config == Bitmap.Config.ARGB_8888) {
            hash = 5476;
        }
        else {
            hash = _dimension.hashCode() + 2738;
        }

        return hash;
    }

}
