/*
 * A contract for signing in with a username and password, returning a SignIn operation.
 */
package com.prilano.marketing.auth;

import com.prilano.marketing.library.operation.SignIn;

public interface ISignInHandler
{
    public SignIn signIn(String usernameString, String passwordString);

}
