/*
 * Lets an overlay expose the tracker that reports its analytics.
 */
package com.prilano.marketing.analytics.overlays;

public interface ITrackableOverlay {
	public OverlayTracker getTracker();
}
