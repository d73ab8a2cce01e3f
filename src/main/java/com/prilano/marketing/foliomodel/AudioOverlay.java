package com.prilano.marketing.foliomodel;

import android.net.Uri;

import java.util.List;

/**
 * Plays audio. Represents an Audio overlay.
 */
@SuppressWarnings("unused")
public class AudioOverlay extends Overlay {
    /**
     * Gets or sets a value indicating whether audio playback begins automatically.
     */
    public boolean autoStart = false;
    /**
     * Gets or sets the delay time in milliseconds for the start of auto-play.
     */
    public int autoStartDelay = 0;

    /**
     * Uri of the audio content.
     */
    public Uri uri;

    /**
     * Visual state asset for when the play button is designated to appear.
     */
    public List<Asset> landscapePlayAssets;
    /**
     * Portrait counterpart of the landscape play assets; each orientation keeps its own list.
     */
    public List<Asset> portraitPlayAssets;

    /**
     * Visual state asset for when the pause button is designated to appear.
     */
    public List<Asset> landscapePauseAssets;
    /**
     * Portrait counterpart of the landscape pause assets.
     */
    public List<Asset> portraitPauseAssets;

    /**
     * Gets or sets a value indicating whether playback continues when the application is sent to the background.
     */
    public boolean continuePlayingInBackground = false;

    /**
     * The uri and all asset lists start null. Autoplay defaults to off with zero delay.
     */
    public AudioOverlay(String id) {
        super(id);
    }
}
