/*
 * Builds alert dialogs on the current activity and asks for confirmation before a download over a
 * metered network. The metered check reads a stored preference and the network state. It then
 * either runs the positive action at once or posts a dialog to the UI thread, whose buttons choose
 * which action runs.
 */
package com.prilano.marketing.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils
{
    @Inject PreferencesService _preferencesService;
    @Inject NetworkUtils _networkUtils;
    @Inject ThreadUtils _threadUtils;

    @Inject
    public AlertUtils()
    {
    }

    /**
     * Logs and returns null when MainApplication has no current activity, so callers must check
     * for null before using the builder.
     */
    public AlertDialog.Builder createAlertBuilder()
    {
        if (MainApplication.getCurrentActivity() != null)
            return new AlertDialog.Builder(MainApplication.getCurrentActivity());
        else
        {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");

            return null;
        }
    }

    public void warnUserIfMeteredConnectionBeforeDownload(final Runnable positiveRunnable, final Runnable negativeRunnable)
    {
        // The Always button sets this preference; while it stays true, the dialog is skipped.
        final boolean hideDialog = _preferencesService.getBoolean(R.string.hide_dialog_metered_connection, false);

        // When the user has opted out or the network is not metered, positiveRunnable runs
        // straight away on the calling thread, without a dialog.
        if (!hideDialog && _networkUtils.isNetworkMetered())
        {
            // On the metered path, the chosen action runs from a button handler on the UI thread
            // rather than from this call.
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AlertDialog.Builder builder = createAlertBuilder();
                    // With no activity to host the dialog, the download is treated as declined and
                    // the negative action runs if one was given.
                    if (builder == null)
                    {
                        if (negativeRunnable != null)
                            negativeRunnable.run();
                        return;
                    }

                    builder.setTitle(R.string.use_metered_network_title);
                    builder.setMessage(R.string.use_metered_network_message);
                    // Not cancelable, so back presses and outside taps cannot dismiss the dialog
                    // without a choice.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            positiveRunnable.run();

                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.always, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // set preference to true to never show again
                            _preferencesService.setBoolean(R.string.hide_dialog_metered_connection, true);

                            positiveRunnable.run();

                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (negativeRunnable != null)
                                negativeRunnable.run();

                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }
        else
            positiveRunnable.run();
    }
}
