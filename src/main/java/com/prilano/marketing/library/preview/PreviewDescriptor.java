/*
 * Describes one preview request as a folio, an orientation and a pixel size whose height is
 * derived from the requested width and the folio's target dimensions. Equality and toString are
 * based on these fields.
 */
package com.prilano.marketing.library.preview;

import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;

/**
 * Description of a Folio preview.
 */
public class PreviewDescriptor {

    public final Folio folio;
    public final Orientation orientation;
    public final Dimension dimensions;

    public PreviewDescriptor(Folio folio, Orientation orientation, int width) {
        this.folio = folio;
        this.orientation = orientation;
        // Any non-positive width is rejected, including negatives, although the message mentions
        // only zero.
        if (width <= 0) {
            throw new IllegalArgumentException("Preview requested for " + folio + " with 0 width.");
        }
        TargetDimension targetDimension = folio.getTargetDimensions();
        if (targetDimension != null) {
            // Scale factor from the folio's narrow side to the requested width.
            double ratioNarrow = (double) targetDimension.narrowDimension / (double) width;

            // Example: narrow 768, wide 1024, width 384 gives a ratio of 2.0, a height of 512 and
            // a Dimension of 384 by 512; the cast truncates any fraction.
            int wide = (int) ((double) targetDimension.wideDimension / ratioNarrow);
            this.dimensions = new Dimension(width, wide);

        } else {
            // Without target dimensions a fixed factor is used: width 100 gives 177.7, truncated
            // to 177.
            int aspectHeight = (int) (width * 1.777);
            this.dimensions = new Dimension(width, aspectHeight);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof PreviewDescriptor) {
                PreviewDescriptor compareTo = (PreviewDescriptor) o;
                // Height is not compared, only folio, orientation and width.
                isEqual = compareTo.folio.equals(folio)
                        && compareTo.orientation.equals(orientation)
                        && compareTo.dimensions.width == dimensions.width;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Since + binds tighter than <<, this evaluates as ((folio hash << 2) + orientation hash)
        // << 2, plus the dimensions hash.
        return ((folio.hashCode() << 2)
                + orientation.hashCode() << 2)
                + dimensions.hashCode();
    }

    @Override
    public String toString() {
        return folio.getMagazineTitle()
                + ", " + orientation.toString()
                + ", " + dimensions.toString();
    }
}
