package com.prilano.marketing.auth;

import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.SignIn;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.signal.Signal;

import java.util.List;

/**
 * Used to handle authentication from the user to the library in an MVC style.
 */
public class AuthenticationHandler {

    private final AuthenticationFragment _authFragment;
    private final LibraryModel _libraryModel;
    private final ISignInHandler _signInHandler;

    /**
     * Create a new AuthenticationHandler to help in handling user authentication with the library.
     * @param view AuthenticationFragment; the view associated with this model.
     * @param model LibraryModel; the library model observed by this handler.
     * @param signInHandler an object that implements the ISignInHandler, to be fired when the user performs an explicit sign in operation.
     */
    protected AuthenticationHandler(AuthenticationFragment view, LibraryModel model, ISignInHandler signInHandler) {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
        // Only the view is checked; model and signInHandler are stored as given, even if null.
        if (view == null) {
            throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
        }

        _authFragment = view;
        _libraryModel = model;
        _signInHandler = signInHandler;
    }

    /**
     * Handle a user request for library authentication.
     */
    public void handleAuthentication() {
        // clear errors from display
        _authFragment.clearError();

        // validate the inputs
        if (!_authFragment.validateNetwork() || !_authFragment.validateAuthIdInput() || !_authFragment.validatePasswordInput()) {
            // The checks short-circuit in order (network, auth id, password), so only the first
            // failure shows its error.
            return;
        }

        // auth id and password have passed basic validation, so send them to the sign in handler
        _authFragment.showProgressDialog();

        // wait for an update to the library model to detect the status of this operation
        attach();
        // The progress dialog is shown and the change handler attached before signIn, so a change
        // to currentStateChangingOperation is not missed if it is dispatched during the call.
        _signInHandler.signIn(_authFragment.getAuthId(), _authFragment.getPassword());
    }

    /**
     * Attach the listener to the relevant signals.
     */
    public void attach() {
        _libraryModel.getChangedSignal().add(_changeHandler);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
    }

    /**
     * Detach the handler from all attached signals.
     */
    public void detach() {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
        // Done at every exit point; the work-done handler is removed only if the current operation
        // is still a SignIn.
        _libraryModel.getChangedSignal().remove(_changeHandler);

        Operation operation = _libraryModel.getCurrentStateChangingOperation();
        if (operation instanceof SignIn) {
            SignIn signInOperation = (SignIn)operation;
            signInOperation.getWorkDoneSignal().remove(_signInDoneHandler);
        }
    }

    /**
     * Respond to signal indicating that execution has finished on the background task.
     * @param throwable Throwable; any error that is applicable to this authentication event.
     */
    public void respondToAuthentication(Throwable throwable) {

        // The progress dialog is dismissed on every outcome before the result is judged.
        _authFragment.dismissDialog();

        // Success is judged by isSignedIn, not by the throwable; a null throwable with no sign-in
        // shows the generic sign-in error.
        if (_libraryModel.isSignedIn()) {
            _authFragment.dismiss();
        } else {
            // Only a ViewerException with its temporary flag set gets the temporary-error message.
            if (throwable instanceof ViewerException && ((ViewerException)throwable).temporary) {
                _authFragment.showTransientError(_authFragment.getResources().getString(R.string.unexpectedTemporaryLibraryError));
            } else {
                _authFragment.showTransientError(_authFragment.getResources().getString(R.string.unexpectedSignInError));
            }
        }
        detach();
    }

    //region Signal Handlers

    /**
     * Handle change events in the library model.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {

        /**
         * Handle the dispatch of changes that occured in the model.
         * @param changes List<PropertyChange<LibraryModel>>; the changes that have now occurred in the model.
         */
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
            for (PropertyChange<?> change : changes) {
                // Reacts only to currentStateChangingOperation changes; addOnce means the done
                // handler fires at most once per registration.
                if (change.getPropertyName().equals("currentStateChangingOperation")) {
                    Operation currentOperation = _libraryModel.getCurrentStateChangingOperation();

                    if (currentOperation instanceof SignIn) {

                        SignIn signInOperation = (SignIn)currentOperation;
                        signInOperation.getWorkDoneSignal().addOnce(_signInDoneHandler);
                    }
                }
            }
        }
    };

    /**
     * Handle the sign in operation once it's done.
     */
    private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>() {

        /**
         * Respond to the finished sign in on the UI thread.
         * @param operation Operation<Void>; the operation to handle errors for.
         */
        @Override
        public void onDispatch(Operation<Void> operation) {

            // The throwable is captured before posting because the handler may be called off the
            // UI thread.
            final Throwable throwable = operation.getThrowable();

            // Requires the fragment to still be attached, since getActivity supplies the UI
            // thread.
            _authFragment.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    respondToAuthentication(throwable);
                }
            });
        }
    };

    //endregion Signal Handlers
}
