/*
 * Describes one overlay asset by orientation, source, id, tag and size; its type defaults to
 * RASTER.
 */
package com.prilano.marketing.foliomodel.parser;

import com.prilano.marketing.foliomodel.Dimension;

class OverlayAsset {
	public boolean isLandscape;
	public AssetType type = AssetType.RASTER;
	public String source;
	public String id;
	public String tag;
	public Dimension size;
}
