/*
 * Maps vertical justification values to their lowercase text names; toString gives the name and
 * fromString matches a name back to its constant.
 */
package com.prilano.marketing.foliomodel;

public enum VerticalJustification {
	TOP("top"),
	BOTTOM("bottom"),
	CENTER("center");
	
	@Override
	public String toString() {
		return _name;
	}
	
	/**
	 * Case-sensitive; null or unknown names throw IllegalArgumentException.
	 */
	public static VerticalJustification fromString(CharSequence name) {
		if(name != null) {
			for(VerticalJustification v : VerticalJustification.values()) {
				if(v.toString().contentEquals(name))
					return v;
			}
		}
		
		throw new IllegalArgumentException("Unknown justification value");
	}
	
	private VerticalJustification(String name) {
		_name = name;
	}
	
	private String _name;
}
