/*
 * Orientation values reported to analytics, each carrying a display string. OTHER's string is
 * null, and isFlipped is true only for the two flipped values.
 */
package com.prilano.marketing.analytics;

public enum AnalyticsOrientation
{
   PORTRAIT("Portrait"),
   PORTRAIT_FLIPPED("PortraitFlipped"),
   LANDSCAPE("Landscape"),
   LANDSCAPE_FLIPPED("LandscapeFlipped"),
   OTHER(null);

   String _orientation;

   AnalyticsOrientation(String orientation)
   {
      _orientation = orientation;
   }

   @Override
   public String toString()
   {
      return _orientation;
   }

   public boolean isFlipped()
   {
      return this == PORTRAIT_FLIPPED || this == LANDSCAPE_FLIPPED;
   }
}
