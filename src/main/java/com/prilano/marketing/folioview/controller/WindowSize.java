/*
 * Holds one enabled flag per WindowLocation plus a center location, and turns those flags into
 * ranges of global indices. The one-sided copies pick a center. consumeVerticalSlice narrows the
 * flags around that center, and the unconsume methods write the lowest and highest kept index into
 * a two-element array. The center must be set before any slice method, since switching on a null
 * center throws NullPointerException.
 */
package com.prilano.marketing.folioview.controller;

/**
 * A set of flags that are used to record which of the global window locations
 * are currently enabled.
 */
public class WindowSize {
	
	/**
	 * Sized to the number of WindowLocation constants and indexed by ordinal; the constructor
	 * starts every flag false.
	 */
	private final boolean[] _locations;
	private WindowLocation _centerLocation;

	public WindowSize() {
		_locations = new boolean[WindowLocation.values().length];
		setLocationsToDisabled();
	}
	
	public void setCenterLocation(WindowLocation location) {
		_centerLocation = location;
	}
	
	public WindowLocation getCenterLocation() {
		return _centerLocation;
	}
	
	public void setLocationsToDisabled() {
		for(WindowLocation location : WindowLocation.values()) {
			_locations[location.ordinal()] = false;
		}
	}
	
	/**
	 * Every constant is declared enabled, so this currently turns all nine flags on.
	 */
	public void setLocationsToInitialValues() {
		for(WindowLocation location : WindowLocation.values()) {
			_locations[location.ordinal()] = location.isEnabled();
		}
	}
	
	public boolean containsEnabledWindowLocation() {
		boolean result = false;
		for(boolean b: _locations) {
			if(b) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public boolean containsEnabledRightSideWindowLocation() {
		return _locations[WindowLocation.NEAR_RIGHT.ordinal()] || _locations[WindowLocation.FAR_RIGHT.ordinal()];
	}
	
	public boolean containsEnabledLeftSideWindowLocation() {
		return _locations[WindowLocation.NEAR_LEFT.ordinal()] || _locations[WindowLocation.FAR_LEFT.ordinal()];
	}
	
	public void copyEnabledWindowLocations(WindowSize src) {
		for(WindowLocation location : WindowLocation.values()) { 
			_locations[location.ordinal()] = src.get(location);
		}
	}

	public void copyEnabledRightWindowLocations(WindowSize src) {
		// The center stays null when src has neither right flag. NEAR_RIGHT is declared before
		// FAR_RIGHT, so it becomes the center when both are on. Every other flag is cleared.
		_centerLocation = null;
		for(WindowLocation location : WindowLocation.values()) { 
			switch(location) {
			case NEAR_RIGHT: 
			case FAR_RIGHT:
				boolean enabled = src.get(location);
				if(enabled && _centerLocation == null) {
					_centerLocation = location;
				}
				_locations[location.ordinal()] = enabled;
				break;
			default:
				_locations[location.ordinal()] = false;
			}
		}
	}
	
	public void copyEnabledLeftWindowLocations(WindowSize src) {
		// Mirrors the right-side copy: NEAR_LEFT becomes the center ahead of FAR_LEFT, and the
		// center stays null if neither is set.
		_centerLocation = null;
		for(WindowLocation location : WindowLocation.values()) { 
			switch(location) {
			case NEAR_LEFT: 
			case FAR_LEFT:
				boolean enabled = src.get(location);
				if(enabled && _centerLocation == null) {
					_centerLocation = location;
				}
				_locations[location.ordinal()] = enabled;
				break;
			default:
				_locations[location.ordinal()] = false;
			}
		}
	}
	
	
	/**
	 * A side center keeps its own flag as it was and clears the rest. An IN_VIEW center forces on
	 * its column (IN_VIEW and the near and far down and up flags), whatever the flags were before.
	 * Down or up centers throw IllegalStateException.
	 */
	public void consumeVerticalSlice() {
		switch(_centerLocation) {
		case NEAR_RIGHT: 
		case FAR_RIGHT: 
		case NEAR_LEFT:
		case FAR_LEFT:
			int center = _centerLocation.ordinal();
			for(int i = 0; i < _locations.length; i++) {
				if(i != center) {
					_locations[i] = false;
				}
			}
			break;
			
		case IN_VIEW:
			for(int i = 0; i < _locations.length; i++) {
				WindowLocation l = WindowLocation.values()[i];
				switch(l) {
				case IN_VIEW:
				case NEAR_DOWN:
				case NEAR_UP:
				case FAR_DOWN:
				case FAR_UP:
					_locations[i] = true;
					break;
				default:
					_locations[i] = false;
				}
			}
			
			break;
		default: 
			throw new IllegalStateException("Unsupported location for vertical slice " + _centerLocation);
		}
		
	}
	

	/**
	 * Writes the lowest and highest kept global index into slice[0] and slice[1]. With a side
	 * center the range is just sliceIndex, or -1 for both when the center's flag is off, and no
	 * bounds are checked.
	 */
	public void unconsumeAroundVerticalSlice(int[] slice, int sliceIndex, int minGlobalIndex, int maxGlobalIndex) {
		switch(_centerLocation) {
		case NEAR_RIGHT: 
		case FAR_RIGHT: 
		case NEAR_LEFT:
		case FAR_LEFT:
			int center = _centerLocation.ordinal();
			for(int i = 0; i < _locations.length; i++) {
				if(i == center) { 
					if(_locations[i]) { 
						slice[0] = sliceIndex;
						slice[1] = sliceIndex;
					} else { 
						slice[0] = -1;
						slice[1] = -1;
					}
				} else { 
					_locations[i] = false;
				}
			}
			break;
			
		case IN_VIEW:
			slice[0] = sliceIndex;
			slice[1] = sliceIndex;

			for(int i = 0; i < _locations.length; i++) {
				if(_locations[i]) { 
					WindowLocation l = WindowLocation.values()[i];
					switch(l) {
					case IN_VIEW:
					case NEAR_DOWN:
					case NEAR_UP:
					case FAR_DOWN:
					case FAR_UP:
						// Example: sliceIndex 5, bounds 0 to 6, whole column on. NEAR_UP 4,
						// NEAR_DOWN 6 and FAR_UP 3 stay, FAR_DOWN 7 is cleared, and slice becomes
						// 3 to 6.
						int windowIndex = sliceIndex + l.getDistanceFromInView();
						_locations[i] = _locations[i] && windowIndex >= minGlobalIndex && windowIndex <= maxGlobalIndex;
						if(_locations[i]) { 
							if(windowIndex < slice[0]) {
								slice[0] = windowIndex;
							} else if (windowIndex > slice[1]) { 
								slice[1] = windowIndex;
							}
						}
						break;
					default:
						_locations[i] = false;
					}
				}
			}
			break;
		default: 
			throw new IllegalStateException("Unsupported location for vertical slice " + _centerLocation);
		}
		
	}
	
	public void unconsumeAroundHorizontalSlice(int[] slice, int sliceIndex, int minGlobalIndex, int maxGlobalIndex) {
		switch(_centerLocation) {
		case NEAR_RIGHT: 
		case FAR_RIGHT: 
		case NEAR_LEFT:
		case FAR_LEFT:
		case IN_VIEW:
			slice[0] = sliceIndex;
			slice[1] = sliceIndex;

			for(int i = 0; i < _locations.length; i++) {
				if(_locations[i]) { 
					WindowLocation l = WindowLocation.values()[i];
					switch(l) {
					case NEAR_RIGHT: 
					case FAR_RIGHT: 
					case NEAR_LEFT:
					case FAR_LEFT:
					case IN_VIEW:
						// Offsets are taken relative to the center. Example: center NEAR_RIGHT,
						// sliceIndex 10, bounds 8 to 11. IN_VIEW 9, NEAR_LEFT 8 and FAR_RIGHT 11
						// stay, FAR_LEFT 7 is cleared, and slice becomes 8 to 11.
						int windowIndex = sliceIndex + (l.getDistanceFromInView() - _centerLocation.getDistanceFromInView());
						_locations[i] = _locations[i] && windowIndex >= minGlobalIndex && windowIndex <= maxGlobalIndex;
						if(_locations[i]) { 
							if(windowIndex < slice[0]) {
								slice[0] = windowIndex;
							} else if (windowIndex > slice[1]) { 
								slice[1] = windowIndex;
							}
						}
						break;
					default:
						_locations[i] = false;
					}
				}
			}
			break;
		default: 
			throw new IllegalStateException("Unsupported location for horizontal slice " + _centerLocation);
		}
		
	}

	
	/**
	 * Clears each flag that src has on and leaves the other flags, and the center, unchanged.
	 */
	public void disableFrom(WindowSize src) {
		for(WindowLocation location : WindowLocation.values()) { 
			if(src.get(location)) { 
				_locations[location.ordinal()] = false;
			}
		}
	}
	
	public boolean get(WindowLocation location) {
		return _locations[location.ordinal()];
	}

}
