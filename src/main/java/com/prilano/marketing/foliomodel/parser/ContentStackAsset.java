package com.prilano.marketing.foliomodel.parser;

/**
 * Represents an <asset> element. Multiple ContentStackAsset objects can be inside
 * of a ContentStack.
 */
class ContentStackAsset {
	/**
	 * Each field holds one rendition of the same asset; any left unset stays null.
	 */
	public AssetRendition thumbnail;
	public AssetRendition scrubber;
	public AssetRendition content;
}
