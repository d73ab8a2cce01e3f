package com.prilano.marketing.analytics;

import android.content.Context;

import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handles the event signal of TrackerService, on its thread. Activity events drive the app
 * start/close monitor and the measurement session; overlay events go through the overlay monitor,
 * which pairs starts with stops. The monitors dispatch what they derive back to this handler.
 * Every other event is reported to the measurement SDK.
 */
@Singleton
public class OmnitureTracker implements Signal.Handler<TrackEvent>
{
   private static final String FOLIO_ACTIVITY = "folioview.FolioActivity";

   private final CustomAppMeasurement _measurement;
   private final AnalyticsAppStartCloseMonitor _appStartCloseMonitor;
   private final AnalyticsOverlayTrackingMonitor _overlayTrackingMonitor;

   @Inject
   public OmnitureTracker(Context context, AnalyticsAppStartCloseMonitor appStartCloseMonitor,
                          AnalyticsOverlayTrackingMonitor overlayTrackingMonitor)
   {
      _measurement = new CustomAppMeasurement(context);
      _appStartCloseMonitor = appStartCloseMonitor;
      _overlayTrackingMonitor = overlayTrackingMonitor;
      _appStartCloseMonitor.initWithHandler(this);
      _overlayTrackingMonitor.initWithHandler(this);
   }

   @Override
   public void onDispatch(TrackEvent event)
   {
      switch (event.eventTypes.get(0))
      {
         case ACTIVITY_START:
            _appStartCloseMonitor.monitorActivityStarted(event);
            break;
         case ACTIVITY_STOP:
            _appStartCloseMonitor.monitorActivityStopped(event);
            break;
         case ACTIVITY_RESUME:
            _measurement.startActivity(event.activity);
            break;
         case ACTIVITY_PAUSE:
            _measurement.stopActivity();
            if (FOLIO_ACTIVITY.equals(event.activityClassName) && event.activity.isFinishing())
            {
               _overlayTrackingMonitor.monitorFolioActivityIsFinishing(event);
            }
            break;
         case ACTIVITY_DESTROYED:
            break;
         case APP_CLOSE:
            _overlayTrackingMonitor.monitorAppClose(event);
            send(event);
            break;
         case FOLIO_CONTENT_VIEW:
            _overlayTrackingMonitor.monitorContentView(event);
            send(event);
            break;
         case FOLIO_OVERLAY_START:
            if (event.triggeringOverlayType != null)
            {
               // An overlay started by another one takes over how that one was started.
               EngagementType engagementType = _overlayTrackingMonitor.getEngagementTypeOfTriggeringOverlay(event);
               if (engagementType != null)
               {
                  event.engagementType = engagementType;
               }
            }
            // A start of an overlay already running is not reported again.
            if (!_overlayTrackingMonitor.isOverlayMonitored(event))
            {
               send(event);
               _overlayTrackingMonitor.monitorOverlayStarted(event);
            }
            break;
         case FOLIO_OVERLAY_STOP:
            // A monitored overlay's stop is reported when its monitor dispatches it back here.
            if (_overlayTrackingMonitor.shouldSendOverlayStop(event))
            {
               send(event);
            }
            else
            {
               _overlayTrackingMonitor.monitorOverlayStopped(event);
            }
            break;
         case FOLIO_VIDEO_START:
         case FOLIO_VIDEO_PAUSE:
         case FOLIO_VIDEO_RESUME:
         case FOLIO_VIDEO_STOP:
            send(_overlayTrackingMonitor.getVideoOverlayMonitor().updateEventFromStart(event));
            break;
         default:
            send(event);
            break;
      }
   }

   /**
    * Sets every report variable (the SDK keeps values between hits, so unset ones are cleared)
    * and sends one hit: a link hit for URL clicks, a page hit otherwise.
    */
   private void send(TrackEvent event)
   {
      TrackEventType type = event.eventTypes.get(0);
      StringBuilder events = new StringBuilder();
      for (TrackEventType eventType : event.eventTypes)
      {
         events.append(events.length() > 0 ? "," : "").append("event").append(eventType.getId());
      }
      boolean isVideo = event.overlayType == OverlayType.VIDEO;
      String[] evars = {event.publicationId, event.segmentId, event.viewerVersion, event.applicationVersion,
            event.osVersion, str(event.marketplace), str(event.distributionChannel), str(event.viewerType),
            str(event.networkStatus), str(event.orientation), event.folioFulfillmentId, event.folioName,
            str(event.purchaseType), event.subscriberId, event.subscriberType, event.stackId, event.screenId,
            event.stackTitle, event.adTitle, str(event.folioLayoutType), event.overlayName, str(event.overlayType),
            str(event.engagementType), event.triggeringOverlayId, str(event.triggeringOverlayType),
            isVideo ? String.valueOf(event.videoLength) : null, isVideo ? String.valueOf(event.videoOffset) : null,
            event.url, str(event.urlDestination), str(event.errorType), str(event.downloadState),
            event.custom1, event.custom2, event.custom3, event.custom4, event.custom5,
            event.custom6, event.custom7, event.custom8, event.custom9, event.custom10};

      _measurement.configureMeasurement(event.reportSuiteId, event.trackerServer);
      _measurement.setVisitorId(event.visitorId);
      _measurement.setCharSet(event.charSet);
      _measurement.setCurrencyCode(event.currencyCode);
      // Hits that must not be lost are kept while offline and sent once back online.
      _measurement.setOfflineTrackingEnabled(AnalyticsEventHelper.isPersistedData(type.getId()));
      _measurement.setAppState(AnalyticsEventHelper.getOmniturePageName(event));
      _measurement.setEvents(events.toString());
      _measurement.setProducts(AnalyticsEventHelper.getProductsString(event));
      _measurement.setProp(1, AnalyticsEventHelper.getEventContext(event));
      for (int i = 0; i < evars.length; i++)
      {
         _measurement.setEvar(i + 1, evars[i]);
      }

      if (type == TrackEventType.APP_URL_CLICK || type == TrackEventType.FOLIO_URL_CLICK)
      {
         // Links leaving the app are exit links, the others custom links.
         String linkType = event.urlDestination == UrlDestination.IN_DEVICE_BROWSER ? "e" : "o";
         _measurement.trackLink(event.url, linkType, AnalyticsEventHelper.getEventContext(event), null, null);
      }
      else
      {
         _measurement.track();
      }
   }

   private static String str(Object value)
   {
      return value == null ? null : value.toString();
   }
}
