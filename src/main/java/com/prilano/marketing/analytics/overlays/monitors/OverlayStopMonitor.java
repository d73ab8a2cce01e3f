/*
 * Keeps one cached start event per overlay name in a map, and monitorOverlayStarted keeps only the
 * first start per name. A stop turns that cached event into the stop event: its types are replaced
 * with FOLIO_OVERLAY_STOP, network and orientation are refreshed from the stop event, the entry is
 * removed, and then the event is sent to the handler. While the handler runs,
 * shouldSendOverlayStop reports the name being stopped.
 */
package com.prilano.marketing.analytics.overlays.monitors;

import com.prilano.marketing.analytics.AnalyticsEventHelper;
import com.prilano.marketing.analytics.EngagementType;
import com.prilano.marketing.analytics.TrackEvent;
import com.prilano.marketing.analytics.TrackEventType;
import com.prilano.marketing.signal.Signal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Registers overlay "start" events and later dispatches the matching "stop" events,
 * either for a single overlay or for all monitored overlays at once.
 */
public class OverlayStopMonitor {
	
	protected Signal.Handler<TrackEvent> _handler;
	protected Map<String, TrackEvent> _overlayStartEvents;
	/**
	 * Non-null only during the handler call in dispatchOverlayStoppedEvent.
	 */
	private String _currentOverlayBeingStopped;
	
	public OverlayStopMonitor(Signal.Handler<TrackEvent> handler) {
		_handler = handler;
		_overlayStartEvents = new HashMap<String, TrackEvent>();
	}
	
	public boolean isOverlayMonitored(String name) {
		return _overlayStartEvents.containsKey(name);
	}
	
	public boolean shouldSendOverlayStop(String name) {
		return _currentOverlayBeingStopped != null && _currentOverlayBeingStopped.equals(name);
	}
	
	public void dispatchOverlayStoppedEvents(TrackEvent overlayStopEvent) {
		Set<String> keys = _overlayStartEvents.keySet();
		// Copies the keys first because each dispatch removes its entry from the map, which would
		// break iteration over the live key set.
		String[] overlayKeys = keys.toArray(new String[0]);
		for (String overlayName: overlayKeys) {
			dispatchOverlayStoppedEvent(overlayName, overlayStopEvent);
		}
	}
	
	public void monitorOverlayStarted(TrackEvent overlayStartEvent) {
		if (!isOverlayMonitored(overlayStartEvent.overlayName)) {
			_overlayStartEvents.put(overlayStartEvent.overlayName, overlayStartEvent);
		}
	}
	
	public void monitorOverlayStopped(TrackEvent overlayStopEvent) {
		if (isOverlayMonitored(overlayStopEvent.overlayName)) {
			dispatchOverlayStoppedEvent(overlayStopEvent.overlayName, overlayStopEvent);
		}
	}
	
	protected void dispatchOverlayStoppedEvent(String overlayName, TrackEvent overlayStopEvent) {
		TrackEvent overlayStartEvent = _overlayStartEvents.get(overlayName);
		if (overlayStartEvent != null) {
			overlayStartEvent.eventTypes.clear();
			overlayStartEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);
			AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(overlayStartEvent, overlayStopEvent);
			// Removed before dispatch, so a handler that re-enters for the same name finds nothing
			// to stop.
			_overlayStartEvents.remove(overlayName);
			_currentOverlayBeingStopped = overlayName;
			_handler.onDispatch(overlayStartEvent);
			_currentOverlayBeingStopped = null;
		}
	}
	
	public EngagementType getEngagementTypeOfTriggeringOverlay(String overlayName) {
		// Null when the overlay has no cached start.
		TrackEvent triggeringOverayEvent = _overlayStartEvents.get(overlayName);
		return triggeringOverayEvent != null ? triggeringOverayEvent.engagementType : null;
	}
}
