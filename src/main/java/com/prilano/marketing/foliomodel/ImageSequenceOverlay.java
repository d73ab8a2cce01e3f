package com.prilano.marketing.foliomodel;

import java.util.List;

/**
 * Plays an image sequence.
 */
@SuppressWarnings("unused")
public class ImageSequenceOverlay extends Overlay {
    /**
     * Gets or sets a value indicating whether the image sequence can be browsed using a circular motion input.
     */
    public boolean circularViewEnabled = true;
    /**
     * Gets or sets a value indicating whether the image sequence can be browsed using a horizontal swipe input.
     */
    public boolean swipeEnabled = true;
    /**
     * Gets or sets a value indicating whether the image sequence can be browsed using tapping gestures.
     */
    public boolean tapEnabled = true;
    /**
     * Gets or sets the desired frames per second rate for autoplay.
     */
    public float framesPerSecond = 16;

    /**
     * Gets or sets a value indicating whether autoplay will occur when the browsable content is displayed.
     */
    public boolean autoStart = false;
    /**
     * Gets or sets the autoplay delay in milliseconds.
     */
    public int autoStartDelay = 0;
    /**
     * Gets or sets the number of times to automatically loop the image sequence after the last asset is displayed.
     */
    public int loopCount = 0;
    /**
     * Gets or sets a value that indicates whether to stop playing at the last asset.
     */
    public boolean autoPlayStopAtLast = false;

    /**
     * Gets or sets a list of portrait assets to be played.
     */
    public List<Asset> portraitAssets;

    /**
     * Gets or sets a list of landscape assets to be played.
     */
    public List<Asset> landscapeAssets;

    /**
     * Gets or sets a value indicating whether the image order should be reversed.
     */
    public boolean reverseImageOrder = false;

    /**
     * Defaults: all three browse gestures on and autoplay off. 16 frames per second gives 62.5 ms
     * per frame, and loopCount 0 means no extra loop after the last asset. Both asset lists start
     * null, not empty.
     */
    public ImageSequenceOverlay(String id) {
        super(id);
    }
}
