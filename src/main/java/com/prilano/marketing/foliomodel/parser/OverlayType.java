/*
 * Names the folio overlay kinds with their text forms; most are lowercase words, but
 * IMAGE_SEQUENCE uses 360 and SCROLLABLE_FRAME contains a space.
 */
package com.prilano.marketing.foliomodel.parser;

/**
 * The common types of folio overlays.
 */
public enum OverlayType {
	AD("ad"),
	APPLICATION("application"),
	AUDIO("audio"),
	BUTTON("button"),
	CONTAINER("container"),
	HYPERLINK("hyperlink"),
	IMAGE("image"),
	IMAGE_PAN("imagepan"),
	IMAGE_SEQUENCE("360"),
	PANORAMA("panorama"),
	SCROLLABLE_FRAME("scrollable frame"),
	SLIDESHOW("slideshow"),
	VIDEO("video"),
	WEBVIEW("webview");
	
	@Override
	public String toString() {
		return _name;
	}
	
	/**
	 * Exact, case-sensitive match; null or unknown names throw IllegalArgumentException.
	 */
	public static OverlayType fromString(String name) {
		if(name != null) {
			for(OverlayType v : OverlayType.values()) {
				if(name.equals(v.toString()))
					return v;
			}
		}
		
		throw new IllegalArgumentException("Unknown overlay type");
	}
	
	private OverlayType(String name) {
		_name = name;
	}
	
	private String _name;
}
