package com.prilano.marketing.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.prilano.marketing.R;

/**
 * A progress dialog to be displayed while the Dps library is signing in.
 */
public class AuthProgressDialog extends DialogFragment {

    /**
     * Set through setAuthFragment before the dialog is shown, and again in the parent's onResume
     * after the fragment is recreated.
     */
    private AuthenticationFragment _fragment = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.authProgress));
        dialog.setIndeterminate(true);
        // The user may cancel a slow sign-in; onCancel then hands cleanup back to the parent
        // fragment.
        dialog.setCancelable(true);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Detaches the parent's handler and resets its progressDialogShowing flag, so this
        // requires setAuthFragment to have been called.
        _fragment.cleanupAfterDialog();
    }

    /**
     * Configures the dialog to have the ability to clean up its parent fragment on cancellation.
     * @param authFragment AuthenticationFragment; the parent fragment for this dialog; should contain cleanup method.
     */
    public void setAuthFragment(AuthenticationFragment authFragment) {
        _fragment = authFragment;
    }
}
