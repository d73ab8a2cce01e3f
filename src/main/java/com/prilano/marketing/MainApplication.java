package com.prilano.marketing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.persistence.UpgradeHelper;
import com.prilano.marketing.utils.Version;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application
{
	/**
	 * These stay null until onCreate runs. _currentActivity stays null until setCurrentActivity is
	 * first called.
	 */
	private static MainApplication _application;
	private static Context _context;
	private static Activity _currentActivity;

	public static final Version VIEWER_VERSION = new Version( 32, 4, 0 );
	public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version( 1, 7 );

	private ObjectGraph _graph;

	@Override
	public void onCreate()
	{
		// Statics are set before init(), so graph creation, injectStatics and the upgrade can
		// already use getAppContext and getApplication.
		_context = this.getApplicationContext();
		_application = this;

		init();

		// super.onCreate runs only after the graph exists and the upgrades have finished.
		super.onCreate();
	}

	protected void init()
	{
		_graph = ObjectGraph.create( getModules().toArray() );
		_graph.injectStatics();

		// Run viewer upgrades
		getApplicationGraph().get( UpgradeHelper.class ).upgradeViewer();

		// TrackerService registers its activity callbacks when it is created: before the first activity starts
		getApplicationGraph().get( TrackerService.class );
	}

	/**
	 * Subclasses can override this to build the graph from other modules.
	 */
	protected List<Object> getModules()
	{
		return Arrays.asList( new Object[] { new ApplicationModule( this ) } );
	}

	/**
	 * Returns null if called before onCreate.
	 */
	public static Context getAppContext()
	{
		return _context;
	}

	public static Activity getCurrentActivity()
	{
		return _currentActivity;
	}

	public static void setCurrentActivity( Activity activity )
	{
		DpsLog.d( DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", activity );
		_currentActivity = activity;
	}

	/**
	 * Access to the application singleton for non-injected classes.
	 *
	 * Instead of making _application public, we use a static method for access.
	 * We don't want the side effect of changing this public field.
	 */
	public static MainApplication getApplication()
	{
		return _application;
	}

	public static String getResourceString( int resourceId )
	{
		return getAppContext().getResources().getString( resourceId );
	}

	public ObjectGraph getApplicationGraph()
	{
		return _graph;
	}
}
