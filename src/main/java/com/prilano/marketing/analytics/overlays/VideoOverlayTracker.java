/*
 * Adds video-specific analytics to OverlayTracker, reporting playback start, stop, pause and
 * resume along with the playback position. A video start is sent once until the next stop re-arms
 * it, so repeated starts during playback are dropped. Pause and resume are sent unconditionally.
 */
package com.prilano.marketing.analytics.overlays;

import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.model.Article;

public class VideoOverlayTracker extends OverlayTracker {

	private boolean _shouldSendVideoStart;

	public VideoOverlayTracker(Overlay overlay, Article article) {
		super(overlay, article, OverlayType.VIDEO);
		_shouldSendVideoStart = true; 
	}

	public void trackVideoStart(int position, int duration) {
		if (_shouldSendVideoStart) {
			_shouldSendVideoStart = false;
			_trackerService.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex, position, duration);
		}
	}

	public void trackVideoStop(int position) {
		// Re-arms the start even if no start was sent.
		_shouldSendVideoStart = true;
		_trackerService.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex, position);
	}

	public void trackVideoPause(int position) {
		_trackerService.trackFolioVideoOverlayPaused(_overlayName, _stackIndex, _screenIndex, position);
	}

	public void trackVideoResume(int position) {
		_trackerService.trackFolioVideoOverlayResumed(_overlayName, _stackIndex, _screenIndex, position);
	}
}
