/*
 * A fixed table of tracked event kinds: each constant binds a report number, a page name and a
 * short context name, which the three getters hand back unchanged. isFolioRelatedEvent sorts the
 * kinds by their constant names, with the two audio events added by hand.
 */
package com.prilano.marketing.analytics;

/**
 * The kinds of TrackEvent. The id is the event's number in the report ("event" + id); 0 marks the
 * activity events, which only drive the monitors and are never reported themselves. The name is
 * the page name of the event and the short name, at most 10 bytes, heads its event context.
 */
public enum TrackEventType
{
   ANALYTICS_ENABLED(1, "Analytics Enabled", "Enabled"),
   APP_START(2, "App Start", "AppStart"),
   APP_INSTALL(3, "App Install", "Install"),
   APP_CLOSE(4, "App Close", "AppClose"),
   /**
    * The five activity kinds share id 0 and have no short name, so getId cannot tell them apart
    * and getShortEventName returns null for them.
    */
   ACTIVITY_START(0, "Activity Start", null),
   ACTIVITY_STOP(0, "Activity Stop", null),
   ACTIVITY_PAUSE(0, "Activity Pause", null),
   ACTIVITY_RESUME(0, "Activity Resume", null),
   ACTIVITY_DESTROYED(0, "Activity Destroyed", null),
   APP_URL_CLICK(10, "App URL Click", "AppUrl"),
   FOLIO_URL_CLICK(11, "Folio URL Click", "FolioUrl"),
   FOLIO_DOWNLOAD_START(12, "Folio Download Start", "DlStart"),
   FOLIO_DOWNLOAD_PAUSE(13, "Folio Download Pause", "DlPause"),
   FOLIO_DOWNLOAD_RESUME(14, "Folio Download Resume", "DlResume"),
   FOLIO_DOWNLOAD_CANCEL(15, "Folio Download Cancel", "DlCancel"),
   FOLIO_DOWNLOAD_FAIL(16, "Folio Download Fail", "DlFail"),
   FOLIO_DOWNLOAD_RECOVERABLE_ERROR(17, "Folio Download Recoverable Error", "DlError"),
   FOLIO_DOWNLOAD_COMPLETE(18, "Folio Download Complete", "DlDone"),
   FOLIO_OVERLAY_START(19, "Folio Overlay Start", "OvlStart"),
   FOLIO_OVERLAY_STOP(20, "Folio Overlay Stop", "OvlStop"),
   FOLIO_VIDEO_START(21, "Folio Video Start", "VidStart"),
   FOLIO_VIDEO_PAUSE(22, "Folio Video Pause", "VidPause"),
   FOLIO_VIDEO_RESUME(23, "Folio Video Resume", "VidResume"),
   FOLIO_VIDEO_STOP(24, "Folio Video Stop", "VidStop"),
   FOLIO_CONTENT_VIEW(25, "Folio Content View", "View"),
   FOLIO_AD_VIEW(26, "Folio Ad View", "AdView"),
   FOLIO_EDIT_VIEW(27, "Folio Edit View", "EditView"),
   AUDIO_STARTED(28, "Audio Start", "AudStart"),
   AUDIO_STOPPED(29, "Audio Stop", "AudStop"),
   FOLIO_ARTICLE_END_REACHED(30, "Folio Article End Reached", "ArtEnd"),
   /**
    * Report numbers skip from 30 to 33 and from 33 to 42, so they cannot be derived from
    * ordinal(); getId is the only source of the number.
    */
   FOLIO_PURCHASE_START(33, "Folio Purchase Start", "BuyStart"),
   FOLIO_PURCHASE_COMPLETE(42, "Folio Purchase Complete", "BuyDone"),
   /**
    * The custom events take 50 plus their own number, so CUSTOM_EVENT7 reports as event57.
    */
   CUSTOM_EVENT1(51, "Custom Event 1", "Custom1"),
   CUSTOM_EVENT2(52, "Custom Event 2", "Custom2"),
   CUSTOM_EVENT3(53, "Custom Event 3", "Custom3"),
   CUSTOM_EVENT4(54, "Custom Event 4", "Custom4"),
   CUSTOM_EVENT5(55, "Custom Event 5", "Custom5"),
   CUSTOM_EVENT6(56, "Custom Event 6", "Custom6"),
   CUSTOM_EVENT7(57, "Custom Event 7", "Custom7"),
   CUSTOM_EVENT8(58, "Custom Event 8", "Custom8"),
   CUSTOM_EVENT9(59, "Custom Event 9", "Custom9"),
   CUSTOM_EVENT10(60, "Custom Event 10", "Custom10");

   private final int _id;
   private final String _name;
   private final String _shortEventName;

   TrackEventType(int id, String name, String shortEventName)
   {
      _id = id;
      _name = name;
      _shortEventName = shortEventName;
   }

   public int getId()
   {
      return _id;
   }

   public String getName()
   {
      return _name;
   }

   public String getShortEventName()
   {
      return _shortEventName;
   }

   /**
    * Folio events carry the folio and article state the tracker holds.
    */
   public static boolean isFolioRelatedEvent(TrackEventType eventType)
   {
      // Matches on name(), the constant's Java name, not on getName(): the 20 FOLIO_ constants
      // plus the two audio ones make 22 folio events, and renaming a constant changes the answer.
      // A null argument throws NullPointerException.
      return eventType.name().startsWith("FOLIO_") || eventType == AUDIO_STARTED || eventType == AUDIO_STOPPED;
   }
}
