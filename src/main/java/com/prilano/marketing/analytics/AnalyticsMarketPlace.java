package com.prilano.marketing.analytics;

import com.google.common.base.Strings;
import com.prilano.marketing.library.model.Marketplace;

/**
 * toString returns the protocol string, not the constant name.
 */
public enum AnalyticsMarketPlace
{
   // The values of each marketplace enum must align with what is expected in the Omniture reporting protocol.
   AMAZON_STORE("amazonStore"),
   ANDROID_STORE("androidStore"),
   SAMSUNG_STORE("samsungStore"),
   OTHER_STORE("otherStore"),
   // the string should be empty, we do not want to track none if we ever do not have a market place
   NONE("");

   String _marketPlace;

   AnalyticsMarketPlace(String marketPlace)
   {
      _marketPlace = marketPlace;
   }

   @Override
   public String toString()
   {
      return _marketPlace;
   }

   /**
    * Matches the installer package name by prefix. A null or empty name gives NONE, and any other
    * name gives OTHER_STORE.
    */
   public static AnalyticsMarketPlace getDistributionChannel(String installerPackage)
   {
      if (Strings.isNullOrEmpty(installerPackage))
      {
         return NONE;
      }
      else if (installerPackage.startsWith("com.android.vending"))
      {
         return ANDROID_STORE;
      }
      else if (installerPackage.startsWith("com.amazon.venezia"))
      {
         return AMAZON_STORE;
      }
      else if (installerPackage.startsWith("com.sec.android.app.samsungapps"))
      {
         return SAMSUNG_STORE;
      }
      else
      {
         // Any other installer we cannot directly identify with our own enum.
         return OTHER_STORE;
      }
   }

   /**
    * Any other marketplace, including null, gives NONE.
    */
   public static AnalyticsMarketPlace getAnalyticsMarketplace(Marketplace marketplace)
   {
      if (marketplace == Marketplace.GOOGLE)
      {
         return ANDROID_STORE;
      }
      else if (marketplace == Marketplace.AMAZON)
      {
         return AMAZON_STORE;
      }
      else if (marketplace == Marketplace.SAMSUNG)
      {
         return SAMSUNG_STORE;
      }
      else
      {
         return NONE;
      }
   }
}
