/*
 * Fragment that inflates the HTML library layout and, each time it resumes, may prompt the user to
 * opt in to usage tracking. Its tracker, preference and settings fields are filled from the
 * application graph inside the constructor, before any lifecycle callback runs.
 */
package com.prilano.marketing;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilano.marketing.analytics.TrackerServiceUtils;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.utils.PreferencesService;

import javax.inject.Inject;

public class HtmlLibraryFragment extends Fragment
{
	@Inject
	TrackerServiceUtils _trackerServiceUtils;
	@Inject
	PreferencesService _preferencesService;
	@Inject
	SettingsService _settingsService;

	public HtmlLibraryFragment()
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
		// A retained fragment keeps this instance, and so its injected fields, across activity
		// recreation.
		this.setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Only prompt if the user has not yet chosen whether to opt in to usage tracking.
		Boolean showOptInDialog = _settingsService.getBoolean("Analytics/ShowOptInDialog");
		// The null check guards the unboxing: a missing or false setting skips the prompt, and any
		// stored agreement, true or false, also skips it.
		if( showOptInDialog != null && showOptInDialog == true && _preferencesService.getBoolean(R.string.pref_analytics_user_agreement) == null )
		{
			_trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_html_library, container, false);
	}
}
