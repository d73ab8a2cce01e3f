package com.prilano.marketing.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory for creating the AuthProgressDialog that is shown when the user signs into the library.
 * @see AuthProgressDialog
 */
@Singleton
public class AuthProgressDialogFactory {

    @Inject
    public AuthProgressDialogFactory() {}

    /**
     * Create and return a new AuthProgressDialog.
     * @return AuthProgressDialog; an Android progress dialog that will be displayed for the user during authentication.
     * @see AuthProgressDialog
     */
    public AuthProgressDialog createAuthProgressDialog() {
        // Each call returns a new dialog fragment; only the factory itself is shared as a
        // singleton.
        return new AuthProgressDialog();
    }
}
