/*
 * Dagger binding that supplies AnalyticsOverlayTrackingMonitor by calling its no-argument
 * constructor in get. It injects no members, because the monitor receives its event handler later
 * through initWithHandler.
 */
package com.prilano.marketing.analytics;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.prilano.marketing.analytics.AnalyticsOverlayTrackingMonitor}
 */
public final class AnalyticsOverlayTrackingMonitor$$InjectAdapter extends Binding<AnalyticsOverlayTrackingMonitor>
      implements Provider<AnalyticsOverlayTrackingMonitor> {

  /**
   * Creates a new binding to {@link com.prilano.marketing.analytics.AnalyticsOverlayTrackingMonitor} constructor.
   */
  public AnalyticsOverlayTrackingMonitor$$InjectAdapter() {
    // The true flag registers this as a singleton binding, matching the @Singleton on the class,
    // so the graph keeps one monitor.
    super("com.prilano.marketing.analytics.AnalyticsOverlayTrackingMonitor", "members/com.prilano.marketing.analytics.AnalyticsOverlayTrackingMonitor", true, AnalyticsOverlayTrackingMonitor.class);
  }

  @Override
  public AnalyticsOverlayTrackingMonitor get() {
    return new AnalyticsOverlayTrackingMonitor();
  }

}
