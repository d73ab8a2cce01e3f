/*
 * Holds video overlay settings as public mutable fields, defaulting to in-context playback, hidden
 * controls, no autostart, hiding when finished and allowed pausing.
 */
package com.prilano.marketing.foliomodel;

import android.net.Uri;

public class VideoOverlay extends Overlay {
	public Uri uri;
	public boolean playInContext = true;
	public boolean showControlsByDefault = false;
	public boolean autoStart = false;
	public int autoStartDelay = 0;
	public boolean hideWhenFinishedPlaying = true;
	public boolean allowPause = true;

	public VideoOverlay(String key) {
		super(key);
	}
	
}
