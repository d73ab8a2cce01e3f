/*
 * Serializable value holding a wide and a narrow dimension, where the wide one is never smaller.
 * fromString parses text such as "1024x768" into it, equals and hashCode compare both fields, and
 * toString writes the same "WxN" form back.
 */
package com.prilano.marketing.foliomodel;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * The TargetDimension class represents two-dimensional wide and narrow dimension data.
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class TargetDimension implements Serializable{

    private static final long serialVersionUID = 1L;

    public TargetDimension(int wideDim, int narrowDim) {

        // Rejects negatives and a narrow value larger than the wide one; for example (768, 1024)
        // throws, so callers must order the pair before constructing.
        if (wideDim < 0 || narrowDim < 0 || wideDim < narrowDim)
            throw new IllegalArgumentException("Invalid target dimensions");

        wideDimension = wideDim;
        narrowDimension = narrowDim;
    }

    public boolean equals(Object obj)
    {
        boolean isEqual;

        if (obj instanceof TargetDimension)
        {
            TargetDimension otherDim = (TargetDimension)obj;

            isEqual = (otherDim == this) ||
                             (wideDimension == otherDim.wideDimension && narrowDimension == otherDim.narrowDimension);
        }
        else
            isEqual = false;

        return isEqual;
    }

    public int hashCode()
    {
        // Wide is multiplied by 37 before narrow is added, so swapped pairs usually hash apart:
        // 1024x768 gives 37888 + 768 = 38656.
        return (wideDimension * 37) + narrowDimension;
    }

    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("%dx%d", wideDimension, narrowDimension);
    }

    // Compiled lazily on the first non-empty parse and reused afterwards.
    private static Pattern _dimensionParsePattern = null;

    public static TargetDimension fromString(String source) {
        TargetDimension targetDim;

        // Null or empty text gives a 0x0 dimension instead of an error.
        if (source == null || source.isEmpty()) {
            targetDim = new TargetDimension(0, 0);
        }
        else {
            if (_dimensionParsePattern == null)
                _dimensionParsePattern = Pattern.compile("x");

            // "768x1024" splits into two parts; "1024", "1024x" or "1x2x3" fail the length check,
            // and non-numeric parts make parseInt throw NumberFormatException.
            String[] parts = _dimensionParsePattern.split(source);
            if (parts.length != 2)
                throw new IllegalArgumentException("Parameter needs to include exactly two numbers separated by an 'x'");

            int w = Integer.parseInt(parts[0]);
            int h = Integer.parseInt(parts[1]);

            // The larger value always becomes the wide dimension
            if (w >= h)
                targetDim = new TargetDimension(w, h);
            else
                targetDim = new TargetDimension(h, w);
        }

        // For "768x1024" this holds wide 1024 and narrow 768, which the constructor's ordering
        // check accepts.
        return targetDim;
    }

    public final int wideDimension;
    public final int narrowDimension;
}
