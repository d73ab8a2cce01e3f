/*
 * Extends stop monitoring for audio overlays by sending an extra AUDIO_STARTED event the first
 * time an overlay is registered. It also sends an AUDIO_STOPPED event after each stop it
 * dispatches, and both extra events are built from the cached start event.
 */
package com.prilano.marketing.analytics.overlays.monitors;

import com.prilano.marketing.analytics.TrackEvent;
import com.prilano.marketing.analytics.TrackEventType;
import com.prilano.marketing.signal.Signal;

public class AudioOverlayMonitor extends OverlayStopMonitor {

	public AudioOverlayMonitor(Signal.Handler<TrackEvent> handler) {
		super(handler);
	}

	@Override
	public void monitorOverlayStarted(TrackEvent overlayStartEvent) {
		// Checked before the base call, which registers the name and would make this always false.
		boolean shouldMonitor = !isOverlayMonitored(overlayStartEvent.overlayName);
		
		// Monitor Audio Overlay Stop events
		super.monitorOverlayStarted(overlayStartEvent);
		
		if (shouldMonitor) {
			// Send Audio Overlay Start Event
			TrackEvent audioOverlayStartEvent = TrackEvent.duplicateEventWithAllProperties(overlayStartEvent, TrackEventType.AUDIO_STARTED);
			_handler.onDispatch(audioOverlayStartEvent);
		}
	}
	
	@Override
	public void dispatchOverlayStoppedEvent(String overlayName, TrackEvent overlayStopEvent) {
		// Read before the base call, which removes the cached start.
		TrackEvent overlayStartEvent = _overlayStartEvents.get(overlayName);
		
		// Send Overlay Stop Event
		super.dispatchOverlayStoppedEvent(overlayName, overlayStopEvent);
		
		if (overlayStartEvent != null) {
			// Send Audio Overlay Stop Event
			TrackEvent audioOverlayStopEvent = TrackEvent.duplicateEventWithAllProperties(overlayStartEvent, TrackEventType.AUDIO_STOPPED);
			_handler.onDispatch(audioOverlayStopEvent);
		}
	}
}
