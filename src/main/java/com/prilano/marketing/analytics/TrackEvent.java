package com.prilano.marketing.analytics;

import android.app.Activity;

import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.parser.OverlayType;

import java.util.ArrayList;
import java.util.List;

/**
 * One analytics event: its types (the first one names it) and the values reported with it.
 * TrackerService fills it, the monitors and OmnitureTracker read it.
 */
public class TrackEvent implements Cloneable
{
   public List<TrackEventType> eventTypes = new ArrayList<TrackEventType>();

   // Basic properties, set on every event
   public String publicationId;
   public String segmentId;
   public String visitorId;
   public String viewerVersion;
   public String applicationVersion;
   public String osVersion;
   public AnalyticsMarketPlace marketplace;
   public AnalyticsMarketPlace distributionChannel;
   public ViewerType viewerType;
   public String currencyCode;
   public String charSet;
   public String reportSuiteId;
   public String trackerServer;
   public NetworkStatus networkStatus;
   public AnalyticsOrientation orientation;

   // Folio, article and screen
   public String folioFulfillmentId;
   public String folioName;
   public PurchaseType purchaseType;
   public String subscriberId;
   public String subscriberType;
   public String stackId;
   public String screenId;
   public String contentTitle;
   public String stackTitle;
   public String adTitle;
   public LayoutType folioLayoutType;
   public SupportedOrientations folioSupportedOrientations;

   // Overlays, video and links
   public String overlayName;
   public OverlayType overlayType;
   public EngagementType engagementType;
   public String triggeringOverlayId;
   public OverlayType triggeringOverlayType;
   public int videoLength;
   public int videoOffset;
   public String url;
   public UrlDestination urlDestination;

   // Purchases, downloads and custom values
   public String productId;
   public String price;
   public int units = 1;
   public AnalyticsFolioDownloadErrorType errorType;
   public AnalyticsFolioDownloadPathingState downloadState;
   public String custom1;
   public String custom2;
   public String custom3;
   public String custom4;
   public String custom5;
   public String custom6;
   public String custom7;
   public String custom8;
   public String custom9;
   public String custom10;

   // Activity lifecycle
   public Activity activity;
   public String activityClassName;
   public boolean isChangingConfigurations;

   public TrackEvent(TrackEventType eventType)
   {
      eventTypes.add(eventType);
   }

   public String getName()
   {
      return eventTypes.get(0).getName();
   }

   /**
    * A new event of the given type with only the basic properties of the source event.
    */
   public static TrackEvent duplicateEventWithBasicProperties(TrackEvent source, TrackEventType eventType)
   {
      TrackEvent event = new TrackEvent(eventType);
      event.publicationId = source.publicationId;
      event.segmentId = source.segmentId;
      event.visitorId = source.visitorId;
      event.viewerVersion = source.viewerVersion;
      event.applicationVersion = source.applicationVersion;
      event.osVersion = source.osVersion;
      event.marketplace = source.marketplace;
      event.distributionChannel = source.distributionChannel;
      event.viewerType = source.viewerType;
      event.currencyCode = source.currencyCode;
      event.charSet = source.charSet;
      event.reportSuiteId = source.reportSuiteId;
      event.trackerServer = source.trackerServer;
      event.networkStatus = source.networkStatus;
      event.orientation = source.orientation;
      return event;
   }

   /**
    * A copy of the source event, with its own type list holding only the given type.
    */
   public static TrackEvent duplicateEventWithAllProperties(TrackEvent source, TrackEventType eventType)
   {
      try
      {
         TrackEvent event = (TrackEvent) source.clone();
         event.eventTypes = new ArrayList<TrackEventType>();
         event.eventTypes.add(eventType);
         return event;
      }
      catch (CloneNotSupportedException e)
      {
         throw new AssertionError(e);
      }
   }
}
