/*
 * Operation that signs the user in by passing the username, password and token given at
 * construction to the injected authentication provider. It is cancelable, and after injection its
 * owner is set to the library model.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.library.model.LibraryModel;

import javax.inject.Inject;

public class SignIn extends Operation<Void>
{
	private String                  _username;
	private String                  _password;
	private String                  _token;
	@Inject
	AuthenticationProvider _authenticationProvider;
	@Inject
	LibraryModel _libraryModel;

	//** Constructor
	protected SignIn( String username, String password, String token )
	{
		super( true );

		_username = username;
		_password = password;
		_token = token;
		_isCancelable = true;
	}

	
	@Override
	public void postConstruct()
	{
		super.postConstruct();
		// The library model is injected, so the owner can only be set here and not in the
		// constructor.
		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable
	{
		_authenticationProvider.authenticate( _username, _password, _token );
	}

}//end class SignIn
