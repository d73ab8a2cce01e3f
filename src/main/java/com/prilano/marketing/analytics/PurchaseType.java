package com.prilano.marketing.analytics;

import com.prilano.marketing.model.Folio;

/**
 * How a folio was obtained. toString returns the report value; the viewer notation is the
 * entitlement type the folio stores ("free", "receipt", "subscription", "integrator", "promotion").
 */
public enum PurchaseType
{
   FREE("free", "free"),
   SINGLE("single", "receipt"),
   SUBSCRIPTION("subscription", "subscription"),
   INTEGRATOR("integrator", "integrator"),
   PROMOTION("promotion", "promotion");

   String _purchaseType;
   String _viewerNotation;

   PurchaseType(String purchaseType, String viewerNotation)
   {
      _purchaseType = purchaseType;
      _viewerNotation = viewerNotation;
   }

   @Override
   public String toString()
   {
      return _purchaseType;
   }

   public String getViewerPurchaseTypeNotation()
   {
      return _viewerNotation;
   }

   /**
    * Matches the report value, ignoring case. Null or unknown text gives null.
    */
   public static PurchaseType fromString(String text)
   {
      for (PurchaseType purchaseType : values())
      {
         if (purchaseType._purchaseType.equalsIgnoreCase(text))
         {
            return purchaseType;
         }
      }
      return null;
   }

   /**
    * Matches the viewer notation. Null or unknown notation gives null.
    */
   public static PurchaseType getPurchaseType(String viewerNotation)
   {
      for (PurchaseType purchaseType : values())
      {
         if (purchaseType._viewerNotation.equals(viewerNotation))
         {
            return purchaseType;
         }
      }
      return null;
   }

   /**
    * A free folio is FREE; otherwise its entitlement type decides. A paid folio without a known
    * entitlement type (none yet, or "UNSYNCED") holds a receipt not yet registered: SINGLE.
    */
   public static PurchaseType calculateDownloadEntitlementType(Folio folio)
   {
      if (folio.isFree())
      {
         return FREE;
      }
      PurchaseType purchaseType = getPurchaseType(folio.getEntitlementType());
      return purchaseType != null ? purchaseType : SINGLE;
   }
}
