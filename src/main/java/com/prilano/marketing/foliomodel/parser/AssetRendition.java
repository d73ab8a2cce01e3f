package com.prilano.marketing.foliomodel.parser;

import android.net.Uri;

import com.prilano.marketing.foliomodel.Dimension;

/**
 * Represents a rendition element inside of a ContentStack Asset.
 */
class AssetRendition {
	public AssetType type;
	public Uri source;
	public Dimension size;
	/**
	 * Both flags stay false unless the parser sets them.
	 */
	public boolean includesOverlays = false;
	public boolean paginated = false;
}
