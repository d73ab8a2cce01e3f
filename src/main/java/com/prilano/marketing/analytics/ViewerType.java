package com.prilano.marketing.analytics;

/**
 * Whether the viewer is a development or a distribution build. toString returns the report value.
 */
public enum ViewerType
{
   DEVELOPMENT("development"),
   DISTRIBUTION("distribution");

   String _viewerType;

   ViewerType(String viewerType)
   {
      _viewerType = viewerType;
   }

   @Override
   public String toString()
   {
      return _viewerType;
   }
}
