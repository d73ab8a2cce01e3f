package com.prilano.marketing.analytics;

/**
 * Where a tracked link was opened. toString returns the report value.
 */
public enum UrlDestination
{
   IN_DEVICE_BROWSER("device browser"),
   IN_WEB_VIEWER("web viewer");

   String _destination;

   UrlDestination(String destination)
   {
      _destination = destination;
   }

   @Override
   public String toString()
   {
      return _destination;
   }
}
