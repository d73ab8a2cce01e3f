/*
 * Reads and writes booleans in the default shared preferences, with keys given as string resource
 * ids resolved through the app context. The preferences object is fetched from the injected
 * factory on first use and then cached.
 */
package com.prilano.marketing.utils;

import android.content.SharedPreferences;

import com.prilano.marketing.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferencesService
{
	private SharedPreferencesFactory _sharedPreferencesFactory = null;

	private SharedPreferences _sharedPreferences = null;
	
	@Inject
	public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory)
	{
		_sharedPreferencesFactory = sharedPreferencesFactory;
	}
	
	public SharedPreferences getSharedPreferences()
	{
		// Not synchronized, so two threads calling this for the first time at once can both ask
		// the factory.
		if (_sharedPreferences == null)
		{
			_sharedPreferences = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
		}
		
		return(_sharedPreferences);
	}

	public void setBoolean(int keyId, boolean value)
	{
		final String key = MainApplication.getAppContext().getString(keyId);
		// apply() updates the in-memory values at once and writes to disk in the background,
		// reporting no failure.
		getSharedPreferences().edit().putBoolean(key, value).apply();
	}

	public Boolean getBoolean(int keyId)
	{
		Boolean result = null;
		
		final String key = MainApplication.getAppContext().getString(keyId);
		// Returns null when the key was never stored, so callers can tell unset from false; the
		// false default is never used.
		if (getSharedPreferences().contains(key))
		{
			result = getSharedPreferences().getBoolean(key, false);
		}
		
		return(result);
	}

	public boolean getBoolean(int keyId, boolean defaultValue)
	{
		final String key = MainApplication.getAppContext().getString(keyId);
		return(getSharedPreferences().getBoolean(key, defaultValue));
	}
	
	public void registerOnChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
	}
}
