package com.prilano.marketing.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prilano.marketing.R;
import com.prilano.marketing.utils.PreferencesService;

import javax.inject.Inject;

/**
 * The usage tracking opt-in prompt. The answer is stored both as the user's agreement (so the
 * prompt is not shown again) and as the analytics switch that TrackerService and the settings
 * screen share.
 */
public class TrackerServiceUtils
{
   @Inject
   PreferencesService _preferencesService;

   @Inject
   public TrackerServiceUtils()
   {
   }

   public void showEnableUsageTrackerPrompt(Activity activity)
   {
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            boolean agreed = which == DialogInterface.BUTTON_POSITIVE;
            _preferencesService.setBoolean(R.string.pref_analytics_user_agreement, agreed);
            _preferencesService.setBoolean(R.string.preference_analytics_enabled, agreed);
         }
      };
      new AlertDialog.Builder(activity)
            .setTitle(R.string.settings_analytics_title)
            .setMessage(R.string.usage_tracking_prompt_message)
            .setPositiveButton(R.string.yes, listener)
            .setNegativeButton(R.string.no, listener)
            .show();
   }
}
