package com.prilano.marketing.analytics;

/**
 * toString returns the protocol string. fromString reverses it.
 */
public enum AnalyticsFolioDownloadPathingState
{
   // The values of each pathing state enum must align with what is expected in the Omniture reporting protocol.
   USER_STARTED("user started"),
   PAUSED_BY_ERROR("paused by error"),
   PAUSED_BY_USER("user paused"),
   PAUSED_BY_DOWNLOAD("paused by another download"),
   // Consider failed downloads terminated.
   FAILED("terminated"),
   CANCELLED("cancelled"),
   COMPLETED("completed"),
   // Include all error types in this enum, as they are the same values and map directly to the values expected in Omniture.
   NETWORK_ERROR("Network Error"),
   DISK_ERROR("Disk Space Error"),
   VIEWER_ERROR("Viewer Error"),
   FULFILLMENT_ERROR("Fulfillment Service Error");

   String _downloadStatus;

   AnalyticsFolioDownloadPathingState(String downloadStatus)
   {
      _downloadStatus = downloadStatus;
   }

   @Override
   public String toString()
   {
      return _downloadStatus;
   }

   /**
    * Matching ignores case. Null or unknown text throws IllegalArgumentException.
    */
   public static AnalyticsFolioDownloadPathingState fromString(String text)
   {
      if (text != null)
      {
         for (AnalyticsFolioDownloadPathingState pathingState : AnalyticsFolioDownloadPathingState.values())
         {
            if (text.equalsIgnoreCase(pathingState.toString()))
            {
               return pathingState;
            }
         }
      }
      throw new IllegalArgumentException("Unknown Pathing State");
   }

}
