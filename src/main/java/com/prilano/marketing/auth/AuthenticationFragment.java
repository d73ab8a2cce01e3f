package com.prilano.marketing.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.OperationState;
import com.prilano.marketing.library.operation.SignIn;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.UriUtils;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

/**
 * Dialog box displayed when a user needs to enter an authId/password combination.
 */
public class AuthenticationFragment extends DialogFragment {

    @Inject LibraryModel _libraryModel;
    @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject SettingsService _settingsService;
    @Inject ExternalIntentHandler _externalIntentHandler;

    private View _view = null;
    /**
     * Maps an EditText view ID to the one ErrorClearingTextWatcher attached to it; the initial
     * capacity of 2 covers the auth id and password fields.
     */
    private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);
    /**
     * True while the AuthProgressDialog is shown. It is saved with the instance state so onResume
     * can reconnect to the dialog after recreation, such as a rotation.
     */
    private boolean progressDialogShowing = false;
    /**
     * Created in onCreateDialog; onPause and cleanupAfterDialog call it, so they rely on
     * onCreateDialog having run first.
     */
    private AuthenticationHandler _handler = null;

    /**
     * Inject this fragment with our dependencies.
     * @param activity Activity; the parent activity, whose application provides the object graph.
     */
    @Override
    public void onAttach(Activity activity) {
        // Injection happens here because onCreateDialog, which runs later, needs the injected
        // factories and services. The application context must be a MainApplication.
        super.onAttach(activity);

        ((MainApplication)activity.getApplicationContext())
            .getApplicationGraph()
            .inject(this);
    }

    /**
     * Create our dialog and optionally restore state from a Bundle.
     * @param savedInstanceState Bundle; contains state to be restored into the dialog.
     * @return Dialog; the dialog object fully configured to be displayed.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.authTitle));
        builder.setIcon(R.drawable.ic_menu_rogerslogo);

        // Stays null unless the current activity implements ISignInHandler.
        ISignInHandler signInHandler = null;
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity instanceof ISignInHandler) {
            signInHandler = (ISignInHandler)currentActivity;
        }
        // A new handler is built each time the dialog is created, bound to this fragment instance.
        _handler = _authenticationHandlerFactory.createAuthenticationHandler(this, signInHandler);

        // configure dialog box
        _view = getActivity().getLayoutInflater().inflate(R.layout.authentication_layout, null);

        Button loginButton = (Button) _view.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(_signInButtonClickListener);

        EditText passwordText = (EditText) _view.findViewById(R.id.passwordText);
        passwordText.setOnEditorActionListener(_doneButtonHandler);

        // Each link is hidden unless its setting parses to a URI with a scheme. The click
        // listeners read the same keys again when clicked.
        connectWebLink(R.id.forgotPassword, "SignInUi/ForgotPasswordUrl", _forgotPasswordListener);
        connectWebLink(R.id.createAnAccount, "SignInUi/CreateAccountUrl", _createAccountListener);

        // restore state
        if (savedInstanceState != null) {
            // Must come after _view is inflated, because adding a watcher looks up the field in
            // _view.
            restoreTextWatchers(savedInstanceState);

            // Only the flag is restored here. The progress dialog fragment itself comes back
            // through the FragmentManager and is reconnected in onResume.
            boolean progressDialogWasShowing = savedInstanceState.getBoolean("progressDialogShowing");
            if (progressDialogWasShowing) {
                progressDialogShowing = true;
            }
        }

        builder.setView(_view);

        Dialog authDialog = builder.create();
        // Pan mode shifts the dialog so the focused field stays above the soft keyboard.
        authDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        authDialog.setCanceledOnTouchOutside(true);

        return authDialog;
    }

    /**
     * On resume, add event listeners and restore any needed actions.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a no-network error shown earlier is cleared once the device is
        // back online.
        validateNetwork();

        // Add input validation
        EditText editAuthIdText = (EditText) _view.findViewById(R.id.authIdText);
        // setOnFocusChangeListener replaces any earlier listener, so repeated resumes do not stack
        // validators.
        editAuthIdText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateAuthIdInput();
                }
            }
        });

        EditText editPasswordText = (EditText) _view.findViewById(R.id.passwordText);
        editPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePasswordInput();
                }
            }
        });

        // After recreation, the restored dialog still points at the old fragment, so it is
        // re-pointed at this instance. If a SignIn that has not failed is still current, the
        // handler reattaches and waits. Otherwise the result arrived while paused: the dialog is
        // dismissed and a null throwable is passed, so the outcome depends only on isSignedIn.
        if (progressDialogShowing) {
            AuthProgressDialog dialog = (AuthProgressDialog)getFragmentManager().findFragmentByTag("AuthProgressDialog");
            dialog.setAuthFragment(this);
            Operation currentOperation = _libraryModel.getCurrentStateChangingOperation();
            if (currentOperation instanceof SignIn && currentOperation.getState() != OperationState.FAILED) {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
                _handler.attach();
            } else {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");
                dismissDialog();
                _handler.respondToAuthentication(null);
            }
        }
    }

    /**
     * Saving state; this allows us to persist the authentication fields after orientation changes.
     * @param outState Bundle; contains encoded state to be persisted.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save transient error textwatchers
        for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
            // Keys are view IDs, saved under their decimal string so restoreTextWatcher can read
            // them back with Integer.toString(editTextId).
            int key = _viewsWithTextWatchers.keyAt(i);
            ErrorClearingTextWatcher watcher = _viewsWithTextWatchers.get(key);
            String oldErrorText = watcher.getErrorText();

            outState.putString(Integer.toString(key), oldErrorText);
        }

        // Written only when true; getBoolean returns false when the key is absent.
        if (progressDialogShowing) {
            outState.putBoolean("progressDialogShowing", true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops model signals from reaching a paused fragment; onResume reattaches if the progress
        // dialog is still up.
        _handler.detach();
    }

    /**
     * Get the auth id entered by the user.
     * @return String; containing value of authIdText view.
     */
    public String getAuthId() {
        EditText textAuthId = (EditText) _view.findViewById(R.id.authIdText);
        return textAuthId.getText().toString();
    }

    /**
     * Get the password entered by the user.
     * @return String; containing value of passwordText view.
     */
    public String getPassword() {
        EditText textPassword = (EditText) _view.findViewById(R.id.passwordText);
        return textPassword.getText().toString();
    }

    /**
     * Configure the error TextView to display the given error text.
     * @param errorText String; the text to be displayed by this widget.
     * @return boolean; true if the error was successfully shown, false otherwise.
     */
    public boolean showError(String errorText) {
        TextView errorView = (TextView) _view.findViewById(R.id.authErrorMessage);

        // don't overwrite existing error!
        boolean foundError = (errorView.getText() != null && errorView.getText().length() >= 1);
        // Any non-empty text counts as an existing error, so the first error stays until it is
        // cleared. Returning false tells callers not to add watchers.
        if (foundError) {
            return false;
        }

        errorView.setText(errorText);
        return true;
    }

    /**
     * Clear this error message from the error view, if it is displayed.
     * @param errorText String; the text that is to be cleared (is expected to be already displayed).
     * @return boolean; true if the error message was cleared, false otherwise.
     */
    public boolean clearError(String errorText) {
        TextView errorView = (TextView) _view.findViewById(R.id.authErrorMessage);

        // Clears only an exact text match, so a stale watcher or network check never wipes a
        // different error shown later.
        boolean foundError = (errorView.getText() != null && errorView.getText().equals(errorText));
        if (foundError) {
            errorView.setText("");
            return true;
        }

        return false;
    }

    /**
     * Clear the currently-shown authentication error.
     * @return boolean; true if an error was shown and has been cleared, false otherwise.
     */
    public boolean clearError() {
        boolean success = false;
        TextView errorView = (TextView) _view.findViewById(R.id.authErrorMessage);

        // Unlike clearError(String), this clears whatever text is shown and schedules every
        // watcher for removal.
        if(errorView.getText() != null && errorView.getText().length() > 0){

            errorView.setText("");
            success = true;

            // clear existing text watchers
            for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
                int key = _viewsWithTextWatchers.keyAt(i);
                removeTextWatcher(key, _viewsWithTextWatchers.get(key));
            }
        }
        return success;
    }

    /**
     * Clear the transient error on the next textField input change.
     * @param errorText String; the text to be displayed as an error to the user, and then erased after a typing event.
     */
    public void showTransientError(String errorText) {
        // don't overwrite errors that are already shown!
        if (!showError(errorText)) {
            return;
        }

        // add text watchers to text fields
        addClearingTextWatcher(R.id.authIdText, errorText);
        // Both fields get a watcher, so typing in either one clears this error.
        addClearingTextWatcher(R.id.passwordText, errorText);
    }

    /**
     * Clear the transient error on the next textField input change.
     * @param errorText String; the text to be displayed as an error to the user, and then erased after a typing event.
     * @param viewId int; the view to watch for changes to use as a trigger to clear the error.
     */
    public void showTransientError(String errorText, int viewId) {
        // don't overwrite errors that are already shown!
        if (!showError(errorText)) {
            return;
        }

        // add text watchers to text fields
        addClearingTextWatcher(viewId, errorText);
    }

    /**
     * Clear the transient error that was previously opened.
     * @param viewId int; the view that initiated the transient error.
     * @param watcher ErrorClearingTextWatcher; the text watcher used to detect whether or not the error needs to be cleared.
     * @param errorText String; the text currently displayed as the transient error.
     */
    public void clearTransientError(int viewId, ErrorClearingTextWatcher watcher, String errorText) {
        // Only if this watcher's error is still the one displayed does it drop its map entry and
        // listener.
        if (clearError(errorText)) {
            _viewsWithTextWatchers.delete(viewId);
            removeTextWatcher(viewId, watcher);
        }
    }

    /**
     * Validate the AuthID text field, and display an error message if it is empty.
     * @return boolean; true if the ID is valid, false otherwise.
     */
    public boolean validateAuthIdInput() {
        EditText textAuthId = (EditText)_view.findViewById(R.id.authIdText);
        // Only an empty field fails; whitespace-only input, such as two spaces, counts as valid.
        boolean valid = !Strings.isNullOrEmpty(textAuthId.getText().toString());

        if (!valid) {
            showTransientError(getResources().getString(R.string.emptyAuthId), R.id.authIdText);
        }

        return valid;
    }

    /**
     * Validate the password text field, and display an error message if it is empty.
     * @return boolean; true if the password is valid, false otherwise.
     */
    public boolean validatePasswordInput() {
        String password = getPassword();
        // Same rule as the auth id: any non-empty password passes.
        boolean valid = (password != null && password.length() > 0);

        if (!valid) {
            showTransientError(getResources().getString(R.string.missingPassword), R.id.passwordText);
        }

        return valid;
    }

    /**
     * Validate that we have working network access, and display/clear error message as appropriate.
     * @return boolean; true if we can access the network, false otherwise.
     */
    public boolean validateNetwork() {
        boolean valid;

        String noNetworkError = getResources().getString(R.string.noNetwork);

        valid = _networkUtils.isOnline();

        // showError will not overwrite an existing error, so the no-network text may not appear.
        // clearError only removes the no-network text and leaves other errors in place.
        if (!valid) {
            showError(noNetworkError);
        } else {
            clearError(noNetworkError);
        }

        return valid;
    }

    /**
     * Display progress dialog if user attempts to authenticate.
     */
    public void showProgressDialog() {
        // setAuthFragment runs before show so a cancel can reach this fragment. The tag is how
        // dismissDialog and onResume find the dialog again.
        AuthProgressDialog newDialog = _authProgressDialogFactory.createAuthProgressDialog();
        newDialog.setAuthFragment(this);
        newDialog.show(getFragmentManager(), "AuthProgressDialog");
        progressDialogShowing = true;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", newDialog.toString());
    }

    /**
     * Dismiss the progress dialog, if one is shown, and clean up after it.
     */
    public void dismissDialog() {
        // Looked up by tag rather than kept in a field, because after recreation the
        // FragmentManager holds the live instance.
        AuthProgressDialog dialog = (AuthProgressDialog)getFragmentManager().findFragmentByTag("AuthProgressDialog");
        if (dialog != null) {
            dialog.dismiss();
        } else {
            DpsLog.i(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
        }

        // Runs even when no dialog was found, so the handler is always detached and the flag
        // always reset.
        cleanupAfterDialog();
    }

    /**
     * Clean up the handler after the dialog has been dismissed.
     */
    public void cleanupAfterDialog() {
        _handler.detach();
        progressDialogShowing = false;
    }

    /**
     * Restore all text watchers that were configured before.
     * @param bundle Bundle; the saved instance state.
     */
    private void restoreTextWatchers(Bundle bundle) {
        restoreTextWatcher(bundle, R.id.authIdText);
        restoreTextWatcher(bundle, R.id.passwordText);
    }

    /**
     * Restore the one text watcher that was configured before to a single text field.
     * @param bundle Bundle; the saved instance state.
     * @param editTextId int; the view ID of the edit text to restore.
     */
    private void restoreTextWatcher(Bundle bundle, int editTextId) {
        // Keys match those written in onSaveInstanceState. A missing key returns null, and then no
        // watcher is added.
        String oldErrorText = bundle.getString(Integer.toString(editTextId));
        if (oldErrorText != null) {
            addClearingTextWatcher(editTextId, oldErrorText);
        }
    }

    /**
     * Add a text watcher to the view specified.
     * @param editTextId int; the view ID of the edit text to add the watcher to.
     * @param errorText String; the error text that is to be displayed when the watcher triggers.
     */
    private void addClearingTextWatcher(int editTextId, String errorText) {
        EditText editText = (EditText) _view.findViewById(editTextId);
        addClearingTextWatcherToView(editText, errorText);
    }

    /**
     * Add a text watcher to the view.  If there's an existing watcher, remove it.
     * @param editText EditText; the view to add the watcher to.
     * @param errorText String; the error text that is to be displayed when the watcher triggers.
     */
    private void addClearingTextWatcherToView(EditText editText, String errorText) {
        // The new watcher is added before the old one is removed, and that removal is posted. For
        // a moment both are attached, and a text change in that window reaches both.
        ErrorClearingTextWatcher watcher = new ErrorClearingTextWatcher(this, editText.getId(), errorText);
        editText.addTextChangedListener(watcher);

        // if there's a previous one, erase it so that we only have one per text field
        ErrorClearingTextWatcher oldErrorWatcher = _viewsWithTextWatchers.get(editText.getId());
        if (oldErrorWatcher != null) {
            removeTextWatcher(editText.getId(), oldErrorWatcher);
            DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editText.getId(), errorText);
        }

        // save auth/pw key to textwatchers map
        _viewsWithTextWatchers.put(editText.getId(), watcher);
    }

    /**
     * Remove a text watcher from this view; the removal is posted to the view's message queue.
     * @param editTextId int; the ID of the view to remove the watcher from.
     * @param textWatcher ErrorClearingTextWatcher; the text watcher to remove from the view.
     */
    private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher) {
        final EditText foundView = (EditText) _view.findViewById(editTextId);
        // The removal is posted instead of done at once, so a watcher can be removed even while
        // the view is dispatching a text change to it.
        foundView.post(new Runnable() {
            @Override
            public void run() {
                foundView.removeTextChangedListener(textWatcher);
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
            }
        });
    }

    /**
     * Set a view up as a clickable link based on the URL configured in the settings.
     * @param webLinkId int; id of the text view to configure.
     * @param settingsKey String; used as the id to lookup a value from the settings file.
     * @param listener OnClickListener; click handler to associate with the click event.
     */
    private void connectWebLink(final int webLinkId, final String settingsKey, View.OnClickListener listener) {

        // if there's a URL available for this link, connect it to the text field
        TextView view = (TextView) _view.findViewById(webLinkId);
        String url = _settingsService.getString(settingsKey);

        // A missing setting hides the link.
        if (url != null) {

            // check that the URL is valid
            URI parsedUrl = null;
            try {
                parsedUrl = UriUtils.stringToJavaUri(url);
            } catch (URISyntaxException e) {
                DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "unable to parse a valid URL from the text in the configuration file: %s", url);
            }

            // A scheme is required. A bare path parses but has no scheme, so its link is hidden.
            if (parsedUrl != null && parsedUrl.getScheme() != null) {
                // add a click handler to the text
                view.setOnClickListener(listener);
            } else {
                // hide this link because it is not valid
                view.setVisibility(View.GONE);
            }

        } else {
            // hide this link because it is not valid
            view.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener _forgotPasswordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the setting at click time. connectWebLink attaches this listener only when the
            // same key parsed with a scheme.
            Uri uri = Uri.parse(_settingsService.getString("SignInUi/ForgotPasswordUrl"));
            _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
        }
    };

    private View.OnClickListener _createAccountListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse(_settingsService.getString("SignInUi/CreateAccountUrl"));
            _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
        }
    };

    //region Listeners

    /**
     * Allows the Sign-In Button's click to be handled.
     */
    private View.OnClickListener _signInButtonClickListener = new View.OnClickListener() {

        /**
         * Register that the sign in button was pressed.
         * @param v View; the sign in button pressed.
         */
        @Override
        public void onClick(View v) {
            // The sign-in button and the keyboard's Done action both route to
            // handleAuthentication.
            _handler.handleAuthentication();
        }
    };

    /**
     * Enable the 'Done' button on the soft keyboard to submit a login request.
     */
    private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener() {

        /**
         * Handle the case where the user has pressed the Done button in the soft keyboard.
         * @param view TextView; the view which has received the event.
         * @param actionId int; the ID of the action that needs to be executed.
         * @param kv KeyEvent; if this event is due to a key press, sets this as non-null.
         * @return boolean; always false, so the default handling still takes place.
         */
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent kv) {
            // IME Done actions arrive with a null KeyEvent; a hardware Enter key arrives with a
            // non-null one.
            if (actionId == EditorInfo.IME_ACTION_DONE || (kv != null && kv.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                _handler.handleAuthentication();
            }

            return false;
        }
    };
    //endregion Listeners

}
