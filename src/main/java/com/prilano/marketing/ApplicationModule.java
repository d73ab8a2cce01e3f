package com.prilano.marketing;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.content.overlays.AnimatorSetFactory;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.library.operation.DownloadManager;
import com.prilano.marketing.library.operation.StackDownloadManager;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Singleton;

/**
 * The application's Dagger module: what the graph cannot build from {@code @Inject} constructors.
 * Its adapter, {@link ApplicationModule$$ModuleAdapter}, lists the classes passed to
 * {@code inject()} and {@code get()} and the classes with static injections.
 */
@Module(injects = {}, staticInjections = {})
public class ApplicationModule
{
	private final MainApplication _application;

	public ApplicationModule( MainApplication application )
	{
		_application = application;
	}

	@Provides MainApplication provideMainApplication()
	{
		return _application;
	}

	@Provides Application provideApplication()
	{
		return _application;
	}

	@Provides Context provideContext()
	{
		return _application;
	}

	@Provides Resources provideResources()
	{
		return _application.getResources();
	}

	@Provides ConnectivityManager provideConnectivityManager()
	{
		return (ConnectivityManager) _application.getSystemService( Context.CONNECTIVITY_SERVICE );
	}

	@Provides ObjectGraph provideObjectGraph()
	{
		return _application.getApplicationGraph();
	}

	@Provides @Singleton ScheduledExecutorService provideScheduledExecutorService()
	{
		return Executors.newSingleThreadScheduledExecutor();
	}

	@Provides @Singleton ImageLoader provideImageLoader()
	{
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init( ImageLoaderConfiguration.createDefault( _application ) );
		return imageLoader;
	}

	@Provides AuthenticationProvider provideAuthenticationProvider( EntitlementService entitlementService )
	{
		return entitlementService;
	}

	@Provides DownloadManager provideDownloadManager( StackDownloadManager downloadManager )
	{
		return downloadManager;
	}

	@Provides @Singleton AnimatorSetFactory provideAnimatorSetFactory()
	{
		return new AnimatorSetFactory();
	}
}
