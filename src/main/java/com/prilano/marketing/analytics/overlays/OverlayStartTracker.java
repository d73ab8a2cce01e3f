/*
 * Reports an overlay's start at most once until its stop, and its stop only after a start, by
 * gating OverlayTracker's calls on one flag that callers may also set directly.
 */
package com.prilano.marketing.analytics.overlays;

import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.model.Article;

public class OverlayStartTracker extends OverlayTracker {
	
	private boolean _isStartAlreadyTracked;

	public OverlayStartTracker(Overlay overlay, Article article, OverlayType type) {
		super(overlay, article, type);
	}
	
	@Override
	public void trackStart(boolean isAutoStart) {
		if (!_isStartAlreadyTracked) {
			_isStartAlreadyTracked = true;
			super.trackStart(isAutoStart);
		}
	}
	
	@Override
	public void trackStop() {
		if (_isStartAlreadyTracked) {
			_isStartAlreadyTracked = false;
			super.trackStop();
		}
	}
	
	public boolean isStartAlreadyTracked() { 
		return _isStartAlreadyTracked; 
	}
	
	/**
	 * Setting true suppresses the next trackStart; setting false makes trackStop do nothing until
	 * a start is tracked.
	 */
	public void setStartAlreadyTracked(boolean isStartAlreadyTracked) {
		_isStartAlreadyTracked = isStartAlreadyTracked;
	}
}
