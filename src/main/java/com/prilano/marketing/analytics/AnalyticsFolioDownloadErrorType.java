package com.prilano.marketing.analytics;

/**
 * toString returns the protocol string, not the constant name.
 */
public enum AnalyticsFolioDownloadErrorType
{
   // The values of each error type enum must align with what is expected in the Omniture reporting protocol.
   NETWORK_ERROR("Network Error"),
   /**
    * These strings also appear in AnalyticsFolioDownloadPathingState, so an error string parses
    * there as a pathing state.
    */
   DISK_ERROR("Disk Space Error"),
   VIEWER_ERROR("Viewer Error"),
   FULFILLMENT_ERROR("Fulfillment Service Error");

   String _errorType;

   AnalyticsFolioDownloadErrorType(String errorType)
   {
      _errorType = errorType;
   }

   @Override
   public String toString()
   {
      return _errorType;
   }
}
