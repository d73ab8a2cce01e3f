/*
 * Holds web view overlay settings as public mutable fields; by default user interaction is on,
 * while autostart, soft bottom, transparent background and scale-to-fit are off.
 */
package com.prilano.marketing.foliomodel;

import android.net.Uri;

public class WebviewOverlay extends Overlay {
	public Uri uri;
	public boolean hasSoftBottom = false;
	public boolean autoStart = false;
	public int autoStartDelay = 0;
	public boolean useTransparentBackground = false;
	public boolean userInteractionEnabled = true;
	public boolean scaleContentToFit = false;
	public boolean isTrustedContent = false;

	public WebviewOverlay(String key) {
		super(key);
	}
	
}
