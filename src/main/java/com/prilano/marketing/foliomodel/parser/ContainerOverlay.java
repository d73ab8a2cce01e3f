/*
 * Models a container overlay, a bindable overlay that owns separate portrait and landscape child
 * overlay lists, a layout policy parsed from text, named states mapping to sets of strings, and a
 * list of events. Its fields are public and mutable and are filled in by whatever builds the
 * object. The child lists, state map and event list are final and start empty, so callers add to
 * them rather than replace them.
 */
package com.prilano.marketing.foliomodel.parser;

import com.prilano.marketing.foliomodel.BindableOverlay;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.OverlayEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

// Container overlays contain their own child overlays for portrait and landscape,
// laid out according to the container's layout policy.
class ContainerOverlay extends BindableOverlay  {
	enum LayoutPolicy {
		NONE("none"), SNAP("snap");
		
		@Override
		public String toString() {
			return _name;
		}
		
		/**
		 * Exact, case-sensitive match; null or unknown text throws IllegalArgumentException.
		 */
		public static LayoutPolicy fromString(CharSequence name) {
			if(name != null) {
				for(LayoutPolicy v : LayoutPolicy.values()) {
					if(v.toString().contentEquals(name))
						return v;
				}
			}
			
			throw new IllegalArgumentException("Unknown container overlay layout type");
		}
		
		private LayoutPolicy(String name) {
			_name = name;
		}
		
		private String _name;
	}
	
	public LayoutPolicy layoutPolicy = LayoutPolicy.NONE;
	public boolean showScrollIndicators = true;
	public boolean hiddenUntilTriggered = false;
	public boolean circularViewEnabled = false;
	public int stateTransitionDuration = 500;
	public String	defaultState;	
	public final List<Overlay> portraitChildren = new ArrayList<Overlay>();
	public final List<Overlay> landscapeChildren = new ArrayList<Overlay>();
	/**
	 * LinkedHashMap keeps the states in the order they were added.
	 */
	public final LinkedHashMap<String,Set<String>> overlayStates = new LinkedHashMap<String,Set<String>>();
	public final List<OverlayEvent> overlayEvents = new ArrayList<OverlayEvent>();
	
	public ContainerOverlay(String key) {
		super(key);
	}
}
