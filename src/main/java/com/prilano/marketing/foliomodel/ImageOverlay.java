package com.prilano.marketing.foliomodel;

/**
 * Displays a single image.
 */
@SuppressWarnings("unused")
public class ImageOverlay extends Overlay {

    /**
     * Gets or sets background color of the image.
     */
    public int backgroundColor = 0;

    /**
     * Indicates which scaling should be applied (defaults to none).
     */
    public ScalingBehavior scalingBehavior = ScalingBehavior.NONE;

    /**
     * Vertical justification for the content within the overlay area
     */
    public VerticalJustification verticalJustification = VerticalJustification.CENTER;

    /**
     * Horizontal justification for the content within the overlay area
     */
    public HorizontalJustification horizontalJustification = HorizontalJustification.CENTER;

    /**
     * Asset for the portrait instance of this overlay
     */
    public Asset portraitAsset;

    /**
     * Asset for the landscape instance of this overlay
     */
    public Asset landscapeAsset;

    /**
     * Asset for the portrait PDF thumbnail
     */
    public Asset portraitPdfThumbnail;

    /**
     * Asset for the landscape PDF thumbnail
     */
    public Asset landscapePdfThumbnail;

    /**
     * Color to be used as background when loading PDF asset
     */
    public int pdfBackgroundColor = 0xffffffff;

    /**
     * Defaults: no scaling, with content centred both ways. Portrait and landscape assets and PDF
     * thumbnails start null and are set separately for each orientation; an unset one stays null.
     */
    public ImageOverlay(String id) {
        super(id);
    }
}
