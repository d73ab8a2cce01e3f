package com.prilano.marketing.foliomodel;

/**
 * Displays a panoramic image. Represents a Panorama overlay.
 */
@SuppressWarnings("unused")
public class PanoramaOverlay extends Overlay {

    /**
     * Gets or sets the upper limit angle that the user may look up
     */
    public float upLimit = 0;

    /**
     * Gets or sets the lower limit angle that the user may look down
     */
    public float downLimit = 0;

    /**
     * Gets or sets the left limit angle that the user may look left
     */
    public float leftLimit = 0;

    /**
     * Gets or sets the right limit angle that the user may look right
     */
    public float rightLimit = 0;

    /**
     * Gets or sets the rotation around the X axis in degrees
     */
    public float rotX = 0;

    /**
     * Gets or sets the rotation around the Y axis in degrees
     */
    public float rotY = 0;

    /**
     * Gets or sets the default field of view in degrees.
     */
    public float initialFieldOfView = 55;

    /**
     * Gets or sets the minimum field of view in degrees
     */
    public float minFieldOfView = 0;

    /**
     * Gets or sets the maximum field of view in degrees
     */
    public float maxFieldOfView = 100;

    /**
     *  Flag representing whether rectilinear FOV mode is in use
     */
    public boolean useRectilinearFieldOfView = false;

    /**
     * Assets for the six faces of the cube map
     */
    public Asset portraitAssets[] = new Asset[6];
    /**
     * Each array has exactly six slots, one per cube face, and all start null until filled.
     */
    public Asset landscapeAssets[] = new Asset[6];

    /**
     * Angle limits and rotations default to 0. The field of view starts at 55 degrees, between a
     * minimum of 0 and a maximum of 100.
     */
    public PanoramaOverlay(String id) {
        super(id);
    }
}
