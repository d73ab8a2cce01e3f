/*
 * Activity that hosts a single InAppBrowserFragment in the webview container under the key
 * browser_fragment. On a fresh start it adds the fragment. After recreation it restores the
 * fragment from the saved state and adds a new one only if none was saved. onSaveInstanceState
 * writes the current fragment back under the same key, so the next recreation can find it.
 */
package com.prilano.marketing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.prilano.marketing.utils.DpsFragmentActivity;
import com.prilano.marketing.webview.InAppBrowserFragment;

public class InAppBrowserActivity extends DpsFragmentActivity
{
	private Fragment _fragment = null;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_inappbrowser );
		
		if( savedInstanceState == null )
		{
			addFragment();
		}
		else
		{
			//Restore the fragment's instance
			_fragment = getSupportFragmentManager().getFragment( savedInstanceState, "browser_fragment" );
			if (_fragment == null)
			{
				addFragment();
			}
		}
    }
	
	private void addFragment()
	{
		// Set fragment to InApp Browser
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	
		_fragment = new InAppBrowserFragment();
		_fragment.setRetainInstance( true );
		ft.add( R.id.webview_fragment, _fragment, "browser_fragment" );
		ft.commit();
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState( outState );

		if ( _fragment != null )
		{
			getSupportFragmentManager().putFragment( outState, "browser_fragment", _fragment );
		}
	}
}
