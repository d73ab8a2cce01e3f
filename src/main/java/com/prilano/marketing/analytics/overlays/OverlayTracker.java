/*
 * Reports one overlay's view, start and stop analytics through TrackerService, tagged with its id,
 * type, the article's index and the screen it sits on. Trackers can be chained through setParent,
 * so that a user-initiated start of an inner overlay is also reported by each ancestor, naming the
 * inner overlay as the trigger. Disabling own tracking silences this tracker's start and stop
 * events but still passes starts up the chain.
 */
package com.prilano.marketing.analytics.overlays;

import android.graphics.Rect;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.analytics.EngagementType;
import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.model.Article;

import javax.inject.Inject;

public class OverlayTracker {

	@Inject
	protected TrackerService _trackerService;

	@Inject
	FolioViewUtils _folioViewUtils;

	protected boolean _ownTrackingEnabled;
	protected OverlayType _overlayType;
	protected OverlayTracker _parent;
	protected String _overlayName;
	protected int _stackIndex;
	protected int _screenIndex;

	public OverlayTracker(Overlay overlay, Article article, OverlayType type) {
		_overlayName = overlay.id;
		_overlayType = type;
		_ownTrackingEnabled = true;
		_stackIndex = article.getIndex();
		// Must come before computeScreenIndex, which would otherwise hit a null _folioViewUtils.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_screenIndex = computeScreenIndex(overlay, article);
	}

	/**
	 * Returns which viewport-sized screen the overlay's center falls in, using integer division:
	 * in a horizontal layout with width 1024 and center x 2500, 2500 / 1024 gives 2. A vertical
	 * layout divides centerY by height instead. Smooth-scrolling articles give 0, and missing
	 * bounds give -1.
	 */
	protected int computeScreenIndex(Overlay overlay, Article article) {
		int screenIndex = 0;

		if (!_folioViewUtils.isCurrentArticleSmoothscrolling(article)) {
			Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, article);
			Dimension folioViewport = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());

			if (overlayBounds == null) {
				DpsLog.w(DpsLogCategory.ANALYTICS, "overlayBounds is null");
				screenIndex = -1;
			} else {
				screenIndex = _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.VERTICAL ? 
						overlayBounds.centerY() / folioViewport.height : overlayBounds.centerX() / folioViewport.width;
			}
		} 
		return screenIndex;
	}

	public void trackView() {
		_trackerService.trackFolioOverlayView(_overlayName, _overlayType, _stackIndex, _screenIndex);
	}

	protected void trackUserInitiatedStartTriggeredByInnerOverlay(String innerOverlayName, OverlayType innerOverlayType) {
		// This helper method is used to enable parent overlay tracker (top of hierarchy) to be notified
		// when any child tracker (deep in the object graph) did a user initiated start event. It does that through 
		// each overlay tracker class and its parent. 
		doOwnTrackStart(false, innerOverlayName, innerOverlayType);
		if (_parent != null) {
			_parent.trackUserInitiatedStartTriggeredByInnerOverlay(innerOverlayName, innerOverlayType);
		}
	}

	public void trackStart(boolean isAutoStart) {
		doOwnTrackStart(isAutoStart, null, null);

		// Auto starts stay local; only user-initiated starts propagate, with this overlay named as
		// the trigger.
		if (_parent != null && !isAutoStart) {
			_parent.trackUserInitiatedStartTriggeredByInnerOverlay(_overlayName, _overlayType);
		}
	}

	protected void doOwnTrackStart(boolean isAutoStart, String triggeringOverlayName, OverlayType triggeringOverlayType) {
		if (_ownTrackingEnabled) {
			// The trigger arguments are null when the overlay starts on its own.
			_trackerService.trackFolioOverlayStarted(_overlayName, _overlayType, _stackIndex, _screenIndex, 
					isAutoStart ? EngagementType.AUTO_STARTED : EngagementType.USER_INITIATED, triggeringOverlayName, triggeringOverlayType);
		}
	}

	public void trackStop() {
		if (_ownTrackingEnabled) {
			_trackerService.trackFolioOverlayStopped(_overlayName, _overlayType);
		}
	}

	public void setParent(OverlayTracker parent) {
		_parent = parent;
	}

	public void setOwnTrackingEnabled(boolean ownTrackingEnabled) {
		_ownTrackingEnabled = ownTrackingEnabled;
	}
}
