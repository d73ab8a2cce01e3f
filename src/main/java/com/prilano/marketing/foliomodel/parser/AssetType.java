/*
 * Lists the asset rendition kinds with their text names; HTML's text name is web.
 */
package com.prilano.marketing.foliomodel.parser;

/**
 * The types of asset renditions.
 */
enum AssetType {
	RASTER("raster"), PDF("pdf"), HTML ("web");
	
	@Override
	public String toString() {
		return _name;
	}
	
	/**
	 * Case-insensitive, so PDF also matches; unknown names throw IllegalArgumentException and a
	 * null name throws NullPointerException.
	 */
	static AssetType fromString(String name) {
		for(AssetType v : AssetType.values()) {
			if(name.equalsIgnoreCase(v.toString()))
				return v;
		}
		
		throw new IllegalArgumentException("Unknown asset type");
	}
	
	private AssetType(String name) {
		_name = name;
	}
	
	private String _name;
}
