package com.prilano.marketing.auth;

import com.prilano.marketing.signal.Signal;

/**
 * Authentication provider interface.
 */
public interface AuthenticationProvider {
    
    /**
     * Attempts to authenticate the user based on the auth id and password they provide (if any).
     * 
     * @param authId auth id provided by the user, if any.
     * @param authIdType auth id type as provided by the user, if any.
     * @param password password provided by the user, if any.
     * @return true if authentication succeeded, false otherwise.
     */
    boolean authenticate(String authId, String authIdType, String password) throws Exception;
    
    /**
     * Returns true if the user is authenticated, false otherwise.
     * 
     * @return true if the user is authenticated, false otherwise.
     */
    boolean isAuthenticated();
    
    /**
     * Logs the user out.
     */
    void logout();
    
    /**
     * Gets the changed signal, which is fired when the authenticated state changes.
     * @return Signal<Boolean>; contains listeners for this Authenticator's signal and the type of data sent.
     */
    Signal<Boolean> getAuthenticationChangedSignal();
}
