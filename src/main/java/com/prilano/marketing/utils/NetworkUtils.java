/*
 * Tracks the device's active network and tells subscribers when it changes. Activity resume and
 * pause callbacks drive a reference count. The first resume registers a connectivity broadcast
 * receiver, and the last pause unregisters it. Each broadcast, and each explicit refresh, goes
 * through the synchronized updateNetworkInfo(NetworkInfo), which compares the new info with the
 * cached one, updates the cached info and connected flag, logs, and dispatches the change signal.
 * isOnline and getNetworkInfo read that cached state under the same lock, so they are only as
 * fresh as the last update.
 */
package com.prilano.marketing.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.net.ConnectivityManagerCompat;

import com.google.common.base.Objects;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkUtils
{
	/**
	 * Injected manager, filled from the context in updateNetworkInfo if it is null, and used for
	 * the metered queries.
	 */
	private android.net.ConnectivityManager _connectivityManager = null;
	/**
	 * Cached result of the last update; false until the first update runs.
	 */
	private boolean _isConnected = false;
	/**
	 * Last NetworkInfo seen; null means either no active network or that no update has run yet.
	 */
	private android.net.NetworkInfo _networkInfo = null;
	/**
	 * Number of monitorNetworkState calls not yet matched by stopMonitoringNetworkState; the
	 * receiver is registered exactly while this is above zero.
	 */
	private int _monitorCount = 0;
	
    Context _context = null;

	@Inject
	public NetworkUtils(SignalFactory signalFactory, android.net.ConnectivityManager connectivityManager, Application application)
	{
		// Receivers are registered and unregistered on this one context, which both calls must
		// share.
		_context = MainApplication.getAppContext();
		_connectivityManager = connectivityManager;

		// Each resumed activity adds one monitor and each paused one removes it. When one activity
		// pauses and another resumes, the count drops to zero and back to one, so the receiver is
		// unregistered, registered again and the state is re-read.
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() 
		{
		    @Override
		    public void onActivityResumed(Activity activity) 
		    {
	    		monitorNetworkState();
		    }

		    @Override
		    public void onActivityPaused(Activity activity) 
		    {
	    		stopMonitoringNetworkState();
		    }
		    
		    @Override
		    public void onActivityStopped(Activity activity) 
		    {
		    }
		    @Override
		    public void onActivityStarted(Activity activity) 
		    {
		    }
		    
		    @Override
		    public void onActivitySaveInstanceState(Activity activity, Bundle outState) 
		    {
		    }		 
		    
		    @Override
		    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		    {
		    }
		    
		    @Override
		    public void onActivityDestroyed(Activity activity) 
		    {
		    }
		});

		_networkChangedSignal = signalFactory.createSignal();
	}

	public synchronized void monitorNetworkState()
	{
    	// Only the first monitor registers the receiver, and it reads the current network at once
    	// so the cached state is current as soon as monitoring starts.
    	if (_monitorCount == 0)
    	{
    		_context.registerReceiver(_connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			updateNetworkInfo();
    	}
    	
    	++_monitorCount;
	}
	
	public synchronized void stopMonitoringNetworkState()
	{
    	// Unregisters only when the last monitor goes away; with the count already at zero a call
    	// does nothing, so extra stops never drive it negative or unregister twice.
    	if (_monitorCount == 1)
    	{
    		_context.unregisterReceiver(_connectivityReceiver);
    	}
    	
    	if (_monitorCount > 0)
    	{
    		--_monitorCount;
    	}
	}
	
	public void updateNetworkInfo()
	{
        // Reads the live active network from the app context's connectivity service rather than
        // the injected manager, then applies it through the same comparison a broadcast uses; it
        // works whether or not monitoring is on.
        ConnectivityManager connectivityMgr = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();

        updateNetworkInfo(networkInfo);
	}

    /**
     * Runs on each connectivity broadcast while registered and asks the manager for the active
     * network instead of reading the intent.
     */
    private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            final ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();
            
            updateNetworkInfo(netInfo);
        }
    };

    /**
     * Synchronized so a broadcast and an explicit refresh cannot interleave their read, compare
     * and write of the cached fields.
     */
    synchronized void updateNetworkInfo(NetworkInfo networkInfo)
    {
    	if (_connectivityManager == null)
    	{
    		_connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	}
    	
    	boolean changed = false;
    	
    	// A change is either infos that differ in a compared field (or in being null), which
    	// replaces the cache and recomputes the flag, or equal infos whose cached isConnected no
    	// longer matches the flag, which updates only the flag. Example: cached null and a
    	// connected new info take the first branch, set the flag true and fire; the same values
    	// again cause no log and no dispatch.
    	if (!areNetworkInfosEqual(_networkInfo, networkInfo))
    	{
    		_networkInfo = networkInfo;
    		_isConnected = (_networkInfo != null && _networkInfo.isConnected());
    		
    		changed = true;
    	}
    	else if (_networkInfo != null && _networkInfo.isConnected() != _isConnected)
    	{
    		_isConnected = _networkInfo.isConnected();
    		changed = true;
    	}
        	
    	// Logging and dispatch happen only on a change; the signal gets the cached info, which is
    	// null when there is no active network, so listeners must handle null.
    	if (changed)
    	{
    		if (_networkInfo != null)
    		{
    	        DpsLog.d(DpsLogCategory.UTILS, "Network: %s", 
    	        		com.google.common.base.MoreObjects.toStringHelper(_networkInfo)
    	                       .add("type", _networkInfo.getTypeName())
    	                       .add("subtype", _networkInfo.getSubtypeName())
    	                       .add("extra", _networkInfo.getExtraInfo())
    	                       .add("state", _networkInfo.getState())
    	                       .add("detailedState", _networkInfo.getDetailedState())
    	                       .add("isAvailable", _networkInfo.isAvailable())
    	                       .add("isFailover", _networkInfo.isFailover())
    	                       .add("isRoaming", _networkInfo.isRoaming())
    	                       .add("reason", _networkInfo.getReason())
    	                       .add("isMetered", ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager))
    	                       .toString());
    	        
    		}
    		else
    		{
    	        DpsLog.d(DpsLogCategory.UTILS, "Network: none");
    		}
    		
            _networkChangedSignal.dispatch(_networkInfo);
    	}
    }
    
    /**
     * Returns the cached flag, not a live query; it goes stale while no activity is resumed
     * because the receiver is then unregistered.
     */
    public synchronized boolean isOnline()
    {
    	return _isConnected;
    }

    public synchronized android.net.NetworkInfo getNetworkInfo()
    {
    	return(_networkInfo);
    }

    private final SignalFactory.SignalImpl<android.net.NetworkInfo> _networkChangedSignal;
    
	public Signal<android.net.NetworkInfo> getNetworkChangedSignal()
	{
		return(_networkChangedSignal);
	}

    /**
     * Unlike isOnline, this asks the manager on every call.
     */
    public boolean isNetworkMetered()
    {
        return(ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager));
    }

	/**
	 * isConnected is not among the compared fields, so updateNetworkInfo checks it separately.
	 */
	boolean areNetworkInfosEqual(NetworkInfo a, NetworkInfo b)
    {
    	boolean result = true;
    	
    	// The same reference, including both null, counts as equal; exactly one null counts as
    	// unequal.
    	if (a != b)
    	{
    		if (a == null || b == null)
    		{
    			result = false;
    		}
    		else
    		{
    			result = (Objects.equal(a.getType(), b.getType()) &&
		                  Objects.equal(a.getSubtype(), b.getSubtype()) &&
		                  Objects.equal(a.getState(), b.getState()) &&
		                  Objects.equal(a.getDetailedState(), b.getDetailedState()) &&
		                  Objects.equal(a.isAvailable(), b.isAvailable()) &&
		                  Objects.equal(a.isFailover(), b.isFailover()) &&
		                  Objects.equal(a.isRoaming(), b.isRoaming()) &&
		                  Objects.equal(a.getExtraInfo(), b.getExtraInfo()) &&
		                  Objects.equal(a.getReason(), b.getReason()));
    		}
    	}
    	
    	return result;
    }
}
