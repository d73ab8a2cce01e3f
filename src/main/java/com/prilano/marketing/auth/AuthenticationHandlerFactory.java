package com.prilano.marketing.auth;

import com.prilano.marketing.library.model.LibraryModel;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A Factory for creating AuthenticationHandler objects.  These handlers help an AuthenticationFragment communicate with the LibraryModel
 */
@Singleton
public class AuthenticationHandlerFactory {

    /**
     * Every handler this factory builds receives this same injected model.
     */
    @Inject LibraryModel _libraryModel;

    @Inject
    public AuthenticationHandlerFactory() {
    }

    /**
     * Create an AuthenticationHandler for use by the view.
     * @param authFragment AuthenticationFragment; the fragment to which this created object will be linked.
     * @param signInHandler an object that implements the ISignInHandler, to be fired when the user performs an explicit sign in operation.
     * @return AuthenticationHandler; a handler object
     */
    public AuthenticationHandler createAuthenticationHandler(AuthenticationFragment authFragment, ISignInHandler signInHandler) {
        // A new handler is built per call; only the factory is shared as a singleton.
        return new AuthenticationHandler(authFragment, _libraryModel, signInHandler);
    }
}
