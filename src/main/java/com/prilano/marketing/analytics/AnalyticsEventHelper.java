package com.prilano.marketing.analytics;

import com.google.common.base.Strings;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.SupportedOrientations;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class AnalyticsEventHelper
{
   public static String getProductsString(TrackEvent event)
   {
      String products = null;

      if (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_START)
            || event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE))
      {
         // Example: "type;id", then "type;id.store", then "type;id.store;2;4.99" for a completed
         // purchase. This returns null for non-purchase events.
         products = String.format(Locale.US, "%s;%s", event.purchaseType, event.productId);

         if (event.marketplace != null && !Strings.isNullOrEmpty(event.marketplace.toString()))
         {
            products = String.format(Locale.US, "%s.%s", products, event.marketplace.toString());
         }

         if (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE))
         {
            // The purchase complete event requires the number of units and the price of the items to be passed in
            // the omniture pathing.

            // Format string is "<units>;<price>"
            products = String.format(Locale.US, "%s;%d;%s", products, event.units, Strings.nullToEmpty(event.price));
         }
      }
      return products;
   }

   public static String getPriceFromPriceAmountMicros(String priceMicros)
   {
      // The amount is given in millionths of a unit.
      double priceDouble = Double.parseDouble(priceMicros);
      // Example: "4990000" gives 4.99. A null or non-numeric string throws.
      double price = priceDouble / 1000000d;

      // Use a dot as decimal separator regardless of the device locale.
      DecimalFormat numberFormat = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));

      // Up to six decimals with no trailing zeros, so 1000000 micros gives "1".
      return numberFormat.format(price);
   }

   /**
    * Matches the currency symbol left after removing digits, separators and whitespace. The first
    * locale whose symbol matches wins. Otherwise the device locale is used.
    */
   private static Locale getLocaleOfFormattedPrice(String formattedPrice)
   {
      Locale locale;

      // The system language is taken from the Resources configuration.
      locale = MainApplication.getAppContext().getResources().getConfiguration().locale;

      // For null input the device locale is returned without logging.
      if (formattedPrice != null)
      {
         // This will be set to currency symbol string.
         String currencyString = formattedPrice.replaceAll("[0-9.,\\s+]", "");

         // Iterate over all Java locales to find match based on currency string
         for (Locale currentLocale : NumberFormat.getAvailableLocales())
         {
            // Match either the localized symbol or the language independent symbol
            if (NumberFormat.getCurrencyInstance(currentLocale).getCurrency().getSymbol(currentLocale).equals(currencyString)
                  || NumberFormat.getCurrencyInstance(currentLocale).getCurrency().getSymbol().equals(currencyString))
            {
               return currentLocale;
            }
         }

         // If no locale matched, use the locale identified from system configuration as a fallback.
         DpsLog.e(DpsLogCategory.ANALYTICS, "Could not detect locale of formatted price: %s; The following fallback locale will be used: %s.", formattedPrice, locale.toString());
      }

      return locale;
   }


   public static String getCurrencyCodeFromFormattedPrice(String formattedPrice)
   {
      Locale locale = getLocaleOfFormattedPrice(formattedPrice);
      return NumberFormat.getCurrencyInstance(locale).getCurrency().getCurrencyCode();
   }

   public static String getPriceFromFormattedPrice(String formattedPrice)
   {
      if (formattedPrice == null)
      {
         return null;
      }

      formattedPrice = formattedPrice.trim();
      // Everything that is not a digit, dot, comma, whitespace or plus is treated as the currency
      // symbol.
      String currency = formattedPrice.replaceAll("[0-9.,\\s+]", "");
      // An empty symbol is found at 0, so the whole string is kept as the price.
      int currencyPosition = formattedPrice.indexOf(currency);
      String price;
      // Example: "$4.99" gives "4.99". For "4,99 €" the symbol is at 5, so the result is "4,99",
      // which becomes "4.99".
      if (currencyPosition == 0)
      {
         price = formattedPrice.substring(currency.length());
      }
      else
      {
         price = formattedPrice.substring(0, currencyPosition);
      }
      price = price.trim();
      // A dot or comma before a group of three digits separates thousands, so "1,200" gives "1200"
      // and "1.234,50" gives "1234,50". The comma left is the decimal one.
      price = price.replaceAll("[.,](?=\\d{3}(\\D|$))", "");
      price = price.replaceAll(",", ".");
      return price;
   }

   /**
    * Orientations the folio supports are left unchanged. A flipped input stays flipped.
    */
   public static AnalyticsOrientation getOrientationForFolio(SupportedOrientations supportedOrientations, AnalyticsOrientation orientation)
   {
      AnalyticsOrientation analyticsOrientation = orientation;
      // If the folio only supports landscape orientations, limit the orientation to landscape or landscape flipped.
      if (supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)
      {
         if (orientation.isFlipped())
         {
            analyticsOrientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
         }
         else
         {
            analyticsOrientation = AnalyticsOrientation.LANDSCAPE;
         }
      }
      // If the folio only supports portrait orientations, limit the orientation to portrait or portrait flipped.
      else if (supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)
      {
         if (orientation.isFlipped())
         {
            analyticsOrientation = AnalyticsOrientation.PORTRAIT_FLIPPED;
         }
         else
         {
            analyticsOrientation = AnalyticsOrientation.PORTRAIT;
         }
      }
      return analyticsOrientation;
   }

   public static void updateNetworkAndOrientationForCachedEvent(TrackEvent event, TrackEvent cachedEvent)
   {
      event.networkStatus = cachedEvent.networkStatus;

      // If this event was a folio related event, the orientation has to be updated based on supported orientations for the folio.
      if (TrackEventType.isFolioRelatedEvent(event.eventTypes.get(0)))
      {
         event.orientation = getOrientationForFolio(event.folioSupportedOrientations, cachedEvent.orientation);
      }
      else
      {
         event.orientation = cachedEvent.orientation;
      }
   }

   public static String getOmniturePageName(TrackEvent event)
   {
      String pageNameValue = event.getName();
      //Below Section Add's Contextual Data like Folio name Stack title
      if (!Strings.isNullOrEmpty(event.folioName))
      {
         // Example: "Name | Folio | Stack". Stack details are added only when a folio name exists,
         // and the stack title is preferred over the stack id.
         pageNameValue = pageNameValue + " | " + event.folioName;

         if (!Strings.isNullOrEmpty(event.stackTitle))
         {
            pageNameValue = pageNameValue + " | " + event.stackTitle;
         }
         else if (!Strings.isNullOrEmpty(event.stackId))
         {
            pageNameValue = pageNameValue + " | " + event.stackId;
         }
      }
      return pageNameValue;
   }

   /**
    * Each part is cut to a UTF-8 byte budget before joining with " | ". Screen and overlay parts
    * are added only when a stack title or id is present. This returns null when the first event
    * type has no short name.
    */
   public static String getEventContext(TrackEvent event)
   {
      final int MAX_LIMIT_FOR_SHORT_EVENT_NAME = 10;
      final int MAX_LIMIT_FOR_FOLIO_NAME = 27;
      final int MAX_LIMIT_FOR_STACK_TITLE = 25;
      final int MAX_LIMIT_FOR_STACK_ID = 25;
      final int MAX_LIMIT_FOR_SCREEN_ID = 3;
      final int MAX_LIMIT_FOR_OVERLAY_NAME = 25;

      String shortEventName = event.eventTypes.get(0).getShortEventName();

      if (shortEventName == null || shortEventName.length() <= 0)
      {
         return null;
      }

      shortEventName = trim(shortEventName, MAX_LIMIT_FOR_SHORT_EVENT_NAME);
      String eventContext = shortEventName;

      // add folio name if it exists
      if (!Strings.isNullOrEmpty(event.folioName))
      {
         String folioName = trim(event.folioName, MAX_LIMIT_FOR_FOLIO_NAME);
         eventContext = eventContext + " | " + folioName;

         boolean stackDataPresent = false;
         // add stack title if it exists
         if (!Strings.isNullOrEmpty(event.stackTitle))
         {
            String stackTitle = trim(event.stackTitle, MAX_LIMIT_FOR_STACK_TITLE);
            eventContext = eventContext + " | " + stackTitle;
            stackDataPresent = true;
         }
         // add stack id if present
         else if (!Strings.isNullOrEmpty(event.stackId))
         {
            String stackId = trim(event.stackId, MAX_LIMIT_FOR_STACK_ID);
            eventContext = eventContext + " | " + stackId;
            stackDataPresent = true;
         }

         if (stackDataPresent)
         {
            // add screenId if it exists
            if (!Strings.isNullOrEmpty(event.screenId))
            {
               String screenId = trim(event.screenId, MAX_LIMIT_FOR_SCREEN_ID);
               eventContext = eventContext + " | " + screenId;
            }
            // add overlay name if it exists
            if (!Strings.isNullOrEmpty(event.overlayName))
            {
               String overlayName = trim(event.overlayName, MAX_LIMIT_FOR_OVERLAY_NAME);
               eventContext = eventContext + " | " + overlayName;
            }
         }
      }

      return eventContext;
   }

   /**
    * Trim the input string to the allowed max size, expressed in bytes of its UTF-8 encoding.
    *
    * @param input the string to trim
    * @param maxSize not a character but expressed in bytes
    * @return the trimmed string, or an empty string if UTF-8 is not supported
    */
   private static String trim(String input, int maxSize)
   {
      final String unsupportedOutputString = "";

      String output = input;
      byte[] utf8 = null;

      try
      {
         // An exception here gives an empty part instead of the untrimmed input.
         utf8 = input.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
         return unsupportedOutputString;
      }

      // Input that already fits is returned unchanged.
      if (utf8.length > maxSize)
      {
         int numBytes = 0;
         int numViewableCharacters = 0;

         do
         {
            if ((utf8[numBytes] & 0x80) == 0)
            {
               numBytes += 1;
            }
            else if ((utf8[numBytes] & 0xc0) == 0x80)
            {
               numBytes += 2;
            }
            else if ((utf8[numBytes] & 0xe0) == 0xc0)
            {
               numBytes += 3;
            }
            else
            {
               numBytes += 4;
            }

            if (numBytes <= maxSize)
            {
               numViewableCharacters++;
            }

         } while (numBytes <= maxSize);
         // Cuts at the number of steps that stayed within maxSize, counted in chars of the input.
         output = input.substring(0, numViewableCharacters);
      }
      return output;
   }

   /**
    * Membership is fixed by these ids alone. Any other id returns false.
    */
   public static boolean isPersistedData(int trackingEventId)
   {
      return  trackingEventId == 2
            || trackingEventId == 30
            || trackingEventId == 18
            || trackingEventId == 3
            || trackingEventId == 33
            || trackingEventId == 42
            || trackingEventId == 25;
   }
}
