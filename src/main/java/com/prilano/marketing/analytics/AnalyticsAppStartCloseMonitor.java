/*
 * Turns activity start and stop events into app-level start, install and close events.
 * initWithHandler must be called first; until then both monitor methods do nothing. Each started
 * activity's class name is added to a list. The first start after init, or after a close,
 * dispatches APP_START, plus APP_INSTALL when shared preferences have no install flag yet. When a
 * stop empties the list and is not a configuration change, APP_CLOSE is dispatched and the next
 * start counts as a new launch.
 */
package com.prilano.marketing.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.SharedPreferencesFactory;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsAppStartCloseMonitor
{
   private List<String> _startedActivities;
   private boolean _shouldDispatchStartupEvent;
   private Signal.Handler<TrackEvent> _handler = null;

   @Inject
   SharedPreferencesFactory _sharedPreferencesFactory;

   @Inject
   public AnalyticsAppStartCloseMonitor()
   {
   }

   public void initWithHandler(Signal.Handler<TrackEvent> handler)
   {
      // Only the first handler is kept; later calls leave the handler, the list and the startup
      // flag unchanged.
      if (_handler == null)
      {
         _handler = handler;
         _startedActivities = new LinkedList<>();
         _shouldDispatchStartupEvent = true;
      }
   }

   public void monitorActivityStarted(TrackEvent event)
   {
      if (_handler != null)
      {
         _startedActivities.add(event.activityClassName);

         if (_shouldDispatchStartupEvent)
         {
            //make sure context is initialised when the application is actually launching
            event.activity.getCacheDir();

            //Send APP Start Event
            TrackEvent appStartEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_START);
            _handler.onDispatch(appStartEvent);

            //If it is the first launch, also send the install event.
            if (isFreshInstall())
            {
               TrackEvent installEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_INSTALL);
               _handler.onDispatch(installEvent);
               // The flag is written after the install event is dispatched, so isFreshInstall
               // returns false on every later launch.
               persistInstalledFlag();
            }
            _shouldDispatchStartupEvent = false;
         }
      }
   }

   public List<String> getStartedActivitiesList()
   {
      return _startedActivities;
   }

   private boolean isFreshInstall()
   {
      return !_sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE).getBoolean("appInstalled", false);
   }

   private void persistInstalledFlag()
   {
      SharedPreferences
            sharedPreferences = _sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean("appInstalled", true);
      editor.apply();
   }

   public void monitorActivityStopped(TrackEvent event)
   {
      if (_handler != null)
      {
         // remove drops one matching entry and returns false for a name that was never recorded,
         // so an unmatched stop is ignored. A stop during a configuration change still removes its
         // entry but never closes the app.
         if (_startedActivities.remove(event.activityClassName))
         {
            if (!event.isChangingConfigurations)
            {
               if (_startedActivities.size() == 0)
               {
                  //The app has no remaining activities left, it's being closed
                  TrackEvent closeEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_CLOSE);
                  _handler.onDispatch(closeEvent);
                  _shouldDispatchStartupEvent = true;
               }
            }
         }
      }
   }
}
