/*
 * Library screen that shows an HTML or a native library fragment, opens a sign-in dialog on
 * request and routes sign-in attempts. Its @Inject fields are filled from the application graph in
 * the constructor, before onCreate. A sign-in goes to the current library fragment when that
 * fragment implements ISignInHandler, and to the library model otherwise. A null result makes
 * signIn register a retry that runs when the current state-changing operation is removed.
 */
package com.prilano.marketing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.prilano.marketing.auth.AuthProgressDialogFactory;
import com.prilano.marketing.auth.AuthenticationFragment;
import com.prilano.marketing.auth.AuthenticationHandlerFactory;
import com.prilano.marketing.auth.ISignInHandler;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.SignIn;
import com.prilano.marketing.purchasing.PurchasingActivity;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.AssetUtils;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.NetworkUtils;

import javax.inject.Inject;

public class LibraryActivity extends PurchasingActivity implements ISignInHandler
{
	@Inject
	NetworkUtils _networkUtils;
	@Inject
	SettingsService _settingsService;
	@Inject
	ExternalIntentHandler _externalIntentHandler;
	@Inject
	DeviceUtils _deviceUtils;
	@Inject
	AssetUtils _assetUtils;
	@Inject
	AuthenticationHandlerFactory _authenticationHandlerFactory;
	@Inject
	AuthProgressDialogFactory _authProgressDialogFactory;
	@Inject
	LibraryModel _libraryModel;

	public LibraryActivity()
	{
		MainApplication.getApplication().getApplicationGraph().inject( this );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// An instance launched with FLAG_ACTIVITY_NEW_TASK that is not the root of its task
		// finishes at once and never sets its layout or fragment.
		if( !isTaskRoot() &&  ( getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK ) == Intent.FLAG_ACTIVITY_NEW_TASK )
		{
			DpsLog.w( DpsLogCategory.ACTIVITY, "FolioActivity should only launch as the root activity. Finishing." );
			finish();
		}
		else
		{
			_deviceUtils.setOrientationFromManifestLock( this );
			super.setContentView( R.layout.activity_library );

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			Fragment fragment = getFragmentManager().findFragmentByTag( "libraryFragmentTag" );

			// A fragment found under the tag after recreation is reused; otherwise the choice
			// depends on whether the HTML library is available. The replace below runs in both
			// cases under the same tag that signIn looks up later.
			if( fragment == null )
			{
				if( isHTMLLibraryEnabled() )
				{
					fragment = new HtmlLibraryFragment();
				}
				else
				{
					fragment = new NativeLibraryFragment();
				}
			}

			//Add or replace current fragment with new library fragment
			fragmentTransaction.replace( R.id.lib_fragment_container, fragment, "libraryFragmentTag" );

			//Commit transactions
			fragmentTransaction.commit();
		}
	}

	public void showAuthentication()
	{
		Fragment authenticationDialog = getFragmentManager().findFragmentByTag( "authDialog" );

		// If the dialog is not visible, start it
		if( authenticationDialog == null )
		{
			AuthenticationFragment authFragment = new AuthenticationFragment();
			authFragment.show( getFragmentManager(), "authDialog" );
			// Running pending transactions now registers the dialog under authDialog at once, so a
			// second call right after this one finds it and does not show another.
			getFragmentManager().executePendingTransactions();
		}
	}

	public boolean shouldDisableNativeAlert()
	{
		return isHTMLLibraryEnabled();
	}

	private boolean isHTMLLibraryEnabled()
	{
		return _assetUtils.isHtmlLibraryAvailable();
	}

	@Override
	public SignIn signIn( final String username, final String password )
	{
		Fragment libraryFragment = getFragmentManager().findFragmentByTag( "libraryFragmentTag" );

		SignIn result = null;

		if( libraryFragment instanceof ISignInHandler )
		{
			result = ( (ISignInHandler)libraryFragment ).signIn( username, password );
		}
		else
		{
			result = _libraryModel.signIn( username, password );
		}

		// Retry once the current state-changing operation has finished
		if( result == null )
		{
			// addOnce fires the retry a single time; if the retry again returns null, it registers
			// a new handler on whichever operation is current at that point.
			_libraryModel.getCurrentStateChangingOperation().getRemovedSignal().addOnce( new Signal.Handler()
			{
				@Override
				public void onDispatch( Object data )
				{
					LibraryActivity.this.signIn( username, password );
				}
			} );
		}

		return result;
	}
}
