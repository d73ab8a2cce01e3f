package com.prilano.marketing.analytics.overlays.monitors;

import com.prilano.marketing.analytics.AnalyticsEventHelper;
import com.prilano.marketing.analytics.TrackEvent;
import com.prilano.marketing.analytics.TrackEventType;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.signal.Signal;

/**
 * Helps with analytics for video overlays. The start event of each video overlay is kept, so that
 * later video events can take over its engagementType (AUTO_STARTED or USER_INITIATED), and
 * milestone events can be built from the cached start event.
 */
public class VideoOverlayMonitor extends OverlayStopMonitor {
	
	public VideoOverlayMonitor(Signal.Handler<TrackEvent> handler) {
		super(handler);
	}
	
	/**
	 * Non-video events and events with no cached start are returned unchanged. Otherwise the
	 * passed event itself is changed and returned.
	 */
	public TrackEvent updateEventFromStart(TrackEvent event) {
		if (event.overlayType == OverlayType.VIDEO) {
			if (_overlayStartEvents.containsKey(event.overlayName)) {
				event.engagementType = _overlayStartEvents.get(event.overlayName).engagementType;
			}
		}
		return event;
	}
	
	/**
	 * Returns null when no start event is cached for the overlay.
	 */
	public TrackEvent getMilestoneVideoEvent(String overlayName, TrackEventType eventTypeMilestone) {
		TrackEvent milestoneEvent;
		if (!_overlayStartEvents.containsKey(overlayName)) {
			DpsLog.e(DpsLogCategory.ANALYTICS, "Video-Milestone id: %s not tracked (no start event found)", overlayName);
			milestoneEvent = null;
		} else {
			// The cached start event is changed in place and returned. It stays in the map
			// carrying the milestone type until a stop replaces the type again.
			milestoneEvent = _overlayStartEvents.get(overlayName);
			milestoneEvent.eventTypes.clear(); 
			milestoneEvent.eventTypes.add(eventTypeMilestone);
			AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(milestoneEvent, milestoneEvent /* no stop event */);
		}
		return milestoneEvent;
	}
}
