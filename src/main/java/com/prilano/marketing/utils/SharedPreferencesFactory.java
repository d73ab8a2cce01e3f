package com.prilano.marketing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prilano.marketing.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds no state; every call reads the application context afresh, so MainApplication must have
 * set it before the first call.
 */
@Singleton public class SharedPreferencesFactory {

   @Inject public SharedPreferencesFactory() {
   }

   /**
    * Returns the named SharedPreferences of the application context.
    * @param prefName name of the preferences file
    * @param mode operating mode
    * @return the matching SharedPreferences
    */
   public SharedPreferences getSharedPreferences( String prefName, int mode ) {

      Context appContext = MainApplication.getAppContext();
      // mode is passed straight through to Context.getSharedPreferences.
      return appContext.getSharedPreferences( prefName, mode );

   }

   /**
    * Returns the default SharedPreferences of the application context.
    *
    * @return the default SharedPreferences
    */
   public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager() {
      Context appContext = MainApplication.getAppContext();
      return PreferenceManager.getDefaultSharedPreferences( appContext );

   }
}
