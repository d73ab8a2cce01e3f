/*
 * Models a slideshow overlay: playback options as public fields, plus a button layout with display
 * bounds and an asset map for each orientation. Each button holds default, selected and target
 * ids, a stop flag and its bounds.
 */
package com.prilano.marketing.foliomodel.parser;

import android.graphics.Rect;

import com.prilano.marketing.foliomodel.Asset;
import com.prilano.marketing.foliomodel.Overlay;

import java.util.LinkedHashMap;
import java.util.List;

class SlideshowOverlay extends Overlay {
	/**
	 * One per orientation; the buttons and bounds start null until they are set.
	 */
	static final class Layout {
		public List<Button> buttons;
		public Rect displayBounds;
	}

	static final class Button {
		public String defaultId;
		public String selectedId;
		public String targetId;
		public boolean stopEnabled;
		public Rect bounds;
	}
	
	public boolean crossFadeImages = true;
	public float crossFadeImageDelay = 0.5f;
	public boolean defaultSelected = true;
	public boolean autoStart = false;
	public float autoStartDelay = 0.0f;
	public int loopCount = -1; // infinite by default
	public boolean reverseImageOrder = false;
	public boolean tapEnabled = true;
	public boolean swipeEnabled = true;
	public boolean swipeStop = false;
	public float autoTransitionDuration = 2.0f;
	public boolean autoPlayStopAtLast = false;
	public Layout portraitLayout;
	public Layout landscapeLayout;
	/**
	 * LinkedHashMap keeps the assets in the order they were added, keyed by string.
	 */
	public LinkedHashMap<String,Asset> portraitAssets;
	public LinkedHashMap<String,Asset> landscapeAssets;
	
	public SlideshowOverlay(String key) {
		super(key);
	}
}
