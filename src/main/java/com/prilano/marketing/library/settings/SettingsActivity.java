package com.prilano.marketing.library.settings;

import android.os.Bundle;

import com.prilano.marketing.utils.DpsActivity;

/**
 * Hosts the {@link SettingsFragment}. Being a {@link DpsActivity}, it is the current activity while
 * the user changes a preference.
 */
public class SettingsActivity extends DpsActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
