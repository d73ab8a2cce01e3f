/*
 * Builds, from one MainApplication instance, the framework objects the Dagger graph cannot
 * construct through @Inject constructors. It also maps two interfaces onto their concrete classes
 * and creates three shared services. Several provides methods read the stored application on each
 * request, so the module must be created with the application before the graph is built. The
 * executor, image loader and animator factory are @Singleton and are built at most once per graph.
 * The other methods run again on every injection, although several of them return the same object
 * each time.
 */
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
@Module(
		injects = {
				com.prilano.marketing.HtmlLibraryFragment.class,
				com.prilano.marketing.LibraryActivity.class,
				com.prilano.marketing.NativeLibraryFragment.class,
				com.prilano.marketing.analytics.TrackerService.class,
				com.prilano.marketing.analytics.overlays.OverlayStartTracker.class,
				com.prilano.marketing.analytics.overlays.OverlayTracker.class,
				com.prilano.marketing.analytics.overlays.VideoOverlayTracker.class,
				com.prilano.marketing.auth.AuthenticationFragment.class,
				com.prilano.marketing.content.AssetView.class,
				com.prilano.marketing.content.CrossfadeView.class,
				com.prilano.marketing.content.HtmlAssetView.class,
				com.prilano.marketing.content.MediaPlaybackManager.class,
				com.prilano.marketing.content.MemoryManager.class,
				com.prilano.marketing.content.overlays.BackgroundAudioService.class,
				com.prilano.marketing.content.overlays.CrossfadeOverlayView.class,
				com.prilano.marketing.content.overlays.CustomVideoControls.class,
				com.prilano.marketing.content.overlays.CustomVideoView.class,
				com.prilano.marketing.content.overlays.FullscreenCustomVideoControls.class,
				com.prilano.marketing.content.overlays.FullscreenVideoActivity.class,
				com.prilano.marketing.content.overlays.ImageOverlayView.class,
				com.prilano.marketing.content.overlays.ImagePanOverlayView.class,
				com.prilano.marketing.content.overlays.ImageSequenceOverlayView.class,
				com.prilano.marketing.content.overlays.ScrollableFrameOverlayView.class,
				com.prilano.marketing.content.overlays.SlideshowAnimator.class,
				com.prilano.marketing.content.overlays.VideoOverlayView.class,
				com.prilano.marketing.content.overlays.binding.OverlayActionTasks.class,
				com.prilano.marketing.content.overlays.binding.OverlayActionTasks.OpenLinkActionTask.class,
				com.prilano.marketing.content.overlays.binding.OverlayActionTasks.ParallelActionTask.class,
				com.prilano.marketing.content.overlays.binding.OverlayBindingActionService.class,
				com.prilano.marketing.content.overlays.web.WebOverlayView.class,
				com.prilano.marketing.folioview.FolioActivity.class,
				com.prilano.marketing.folioview.controller.ArticleContentViewController.class,
				com.prilano.marketing.folioview.controller.ArticleViewController.class,
				com.prilano.marketing.folioview.controller.FolioViewController.class,
				com.prilano.marketing.folioview.model.VideoOverlayViewModel.class,
				com.prilano.marketing.folioview.toc.TocListAdapter.class,
				com.prilano.marketing.folioview.toc.TocListItemView.class,
				com.prilano.marketing.folioview.toc.TocListView.class,
				com.prilano.marketing.folioview.view.ArticleInfoView.class,
				com.prilano.marketing.image.BitmapFactory.class,
				com.prilano.marketing.image.BitmapPool.class,
				com.prilano.marketing.jsapi.JsApiMediator.class,
				com.prilano.marketing.jsapi.LibraryApiMediator.class,
				com.prilano.marketing.jsapi.ReadingApiMediator.class,
				com.prilano.marketing.library.CoverGridView.class,
				com.prilano.marketing.library.CoverView.class,
				com.prilano.marketing.library.EntitlementBannerView.class,
				com.prilano.marketing.library.HtmlLibraryView.class,
				com.prilano.marketing.library.model.LibraryViewModel.class,
				com.prilano.marketing.library.operation.ArticleParse.class,
				com.prilano.marketing.library.operation.FolioArchive.class,
				com.prilano.marketing.library.operation.FolioDownload.class,
				com.prilano.marketing.library.operation.FolioParse.class,
				com.prilano.marketing.library.operation.FolioPurchase.class,
				com.prilano.marketing.library.operation.FolioUpdate.class,
				com.prilano.marketing.library.operation.GetFolioInfo.class,
				com.prilano.marketing.library.operation.LibraryUpdate.class,
				com.prilano.marketing.library.operation.LoadPreview.class,
				com.prilano.marketing.library.operation.Operation.class,
				com.prilano.marketing.library.operation.PartDownload.class,
				com.prilano.marketing.library.operation.RegisterReceipt.class,
				com.prilano.marketing.library.operation.SectionDownload.class,
				com.prilano.marketing.library.operation.SectionUpdate.class,
				com.prilano.marketing.library.operation.SignIn.class,
				com.prilano.marketing.library.operation.SignOut.class,
				com.prilano.marketing.library.operation.StackDownloadManager.class,
				com.prilano.marketing.library.operation.Subscribe.class,
				com.prilano.marketing.library.operation.ViewFolio.class,
				com.prilano.marketing.library.settings.SettingsFragment.class,
				com.prilano.marketing.library.settings.StorageSelectorFragment.class,
				com.prilano.marketing.model.Article.class,
				com.prilano.marketing.model.Folio.class,
				com.prilano.marketing.model.FolioFactory.class,
				com.prilano.marketing.model.OtherFolioPart.class,
				com.prilano.marketing.model.Section.class,
				com.prilano.marketing.model.Subscription.class,
				com.prilano.marketing.persistence.UpgradeHelper.class,
				com.prilano.marketing.placeholder.SdcardBrowserActivity.class,
				com.prilano.marketing.utils.ExternalIntentHandler.class,
				com.prilano.marketing.utils.StorageLocation.class,
				com.prilano.marketing.webview.DpsWebViewClient.class,
				com.prilano.marketing.webview.DpsWebViewGestureListener.class,
				com.prilano.marketing.webview.DpsWebViewJavascriptInterface.class,
				com.prilano.marketing.webview.InAppBrowserFragment.class,
				com.prilano.marketing.webview.JavascriptEventToViewerGesture.class },
		staticInjections = {
				com.adobe.reader.ARApp.class,
				com.prilano.marketing.folioview.controller.FolioViewUtils.class,
				com.prilano.marketing.image.BitmapFactory.class,
				com.prilano.marketing.library.operation.BaseFolioDownload.class,
				com.prilano.marketing.library.operation.BaseSectionDownload.class,
				com.prilano.marketing.library.operation.FolioArchive.class,
				com.prilano.marketing.model.Article.class,
				com.prilano.marketing.model.Folio.class,
				com.prilano.marketing.model.OtherFolioPart.class,
				com.prilano.marketing.model.Section.class,
				com.prilano.marketing.model.Subscription.class,
				com.prilano.marketing.pdf.MuPdfLibrary.class,
				com.prilano.marketing.signal.collection.SignalingArrayList.class,
				com.prilano.marketing.signal.collection.SignalingHashMap.class })
public class ApplicationModule
{
	// The single source for every Android-facing binding. It is set once in the constructor and
	// never replaced.
	private final MainApplication _application;

	public ApplicationModule( MainApplication application )
	{
		_application = application;
	}

	// MainApplication, Application and Context requests all receive this same object. Code can
	// therefore compare them by identity.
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

	// Read from the application at each request, so it follows whatever resources the application
	// returns at that time.
	@Provides Resources provideResources()
	{
		return _application.getResources();
	}

	@Provides ConnectivityManager provideConnectivityManager()
	{
		// getSystemService returns Object, so the result is cast. This method is not @Singleton,
		// so each injection performs the lookup again.
		return (ConnectivityManager) _application.getSystemService( Context.CONNECTIVITY_SERVICE );
	}

	@Provides ObjectGraph provideObjectGraph()
	{
		// The graph is fetched from the application at injection time rather than stored here. The
		// application must therefore have its graph available before anything injects ObjectGraph.
		return _application.getApplicationGraph();
	}

	// One worker thread, so scheduled tasks never run at the same time and execute in the order
	// they come due. Because the binding is @Singleton, every class that injects it shares this
	// one thread. Nothing here shuts it down.
	@Provides @Singleton ScheduledExecutorService provideScheduledExecutorService()
	{
		return Executors.newSingleThreadScheduledExecutor();
	}

	@Provides @Singleton ImageLoader provideImageLoader()
	{
		// The image loader library's process-wide instance. The @Singleton scope keeps this
		// method, and the init call below, to once per graph.
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initialisation uses the library's default configuration built from the application
		// context. The loader must be initialised before it is used, so the binding initialises it
		// before returning.
		imageLoader.init( ImageLoaderConfiguration.createDefault( _application ) );
		return imageLoader;
	}

	// Binds the interface to the entitlement service. Whatever the graph provides for
	// EntitlementService is returned unchanged, with no wrapping, so both types reach the same
	// object.
	@Provides AuthenticationProvider provideAuthenticationProvider( EntitlementService entitlementService )
	{
		return entitlementService;
	}

	// Aliases the DownloadManager interface to the graph's StackDownloadManager. Whether requests
	// share one instance depends on how StackDownloadManager is scoped.
	@Provides DownloadManager provideDownloadManager( StackDownloadManager downloadManager )
	{
		return downloadManager;
	}

	// Created with new, so @Singleton keeps a single instance for every class that injects it.
	@Provides @Singleton AnimatorSetFactory provideAnimatorSetFactory()
	{
		return new AnimatorSetFactory();
	}
}
