/*
 * Describes ApplicationModule to Dagger's runtime: the classes it may inject, the classes whose
 * static fields it fills, and one binding per provides method. Dagger passes the module instance
 * to getBindings, then links each binding. A OneArgument binding looks up its dependency in
 * attach, and its get() later calls the matching module method with that dependency's value. This
 * adapter cannot construct the module, so the graph must be handed an ApplicationModule that
 * already exists. The lists, keys and method names here have to stay in step with
 * ApplicationModule's annotation and provides methods, or lookups fail at run time.
 */
package com.prilano.marketing;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.content.overlays.AnimatorSetFactory;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.library.operation.DownloadManager;
import com.prilano.marketing.library.operation.StackDownloadManager;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

/**
 * A manager of modules and provides adapters for the {@code ApplicationModule} module.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * Members-injection keys, one per class in the module's injects list, written as the "members/"
   * prefix plus the binary class name. Nested classes therefore use "$", as in
   * OverlayActionTasks$OpenLinkActionTask. A class left out of this list cannot be injected
   * through this module.
   */
  private static final String[] INJECTS = {
      "members/com.prilano.marketing.HtmlLibraryFragment",
      "members/com.prilano.marketing.LibraryActivity",
      "members/com.prilano.marketing.NativeLibraryFragment",
      "members/com.prilano.marketing.analytics.TrackerService",
      "members/com.prilano.marketing.analytics.overlays.OverlayStartTracker",
      "members/com.prilano.marketing.analytics.overlays.OverlayTracker",
      "members/com.prilano.marketing.analytics.overlays.VideoOverlayTracker",
      "members/com.prilano.marketing.auth.AuthenticationFragment",
      "members/com.prilano.marketing.content.AssetView",
      "members/com.prilano.marketing.content.CrossfadeView",
      "members/com.prilano.marketing.content.HtmlAssetView",
      "members/com.prilano.marketing.content.MediaPlaybackManager",
      "members/com.prilano.marketing.content.MemoryManager",
      "members/com.prilano.marketing.content.overlays.BackgroundAudioService",
      "members/com.prilano.marketing.content.overlays.CrossfadeOverlayView",
      "members/com.prilano.marketing.content.overlays.CustomVideoControls",
      "members/com.prilano.marketing.content.overlays.CustomVideoView",
      "members/com.prilano.marketing.content.overlays.FullscreenCustomVideoControls",
      "members/com.prilano.marketing.content.overlays.FullscreenVideoActivity",
      "members/com.prilano.marketing.content.overlays.ImageOverlayView",
      "members/com.prilano.marketing.content.overlays.ImagePanOverlayView",
      "members/com.prilano.marketing.content.overlays.ImageSequenceOverlayView",
      "members/com.prilano.marketing.content.overlays.ScrollableFrameOverlayView",
      "members/com.prilano.marketing.content.overlays.SlideshowAnimator",
      "members/com.prilano.marketing.content.overlays.VideoOverlayView",
      "members/com.prilano.marketing.content.overlays.binding.OverlayActionTasks",
      "members/com.prilano.marketing.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
      "members/com.prilano.marketing.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
      "members/com.prilano.marketing.content.overlays.binding.OverlayBindingActionService",
      "members/com.prilano.marketing.content.overlays.web.WebOverlayView",
      "members/com.prilano.marketing.folioview.FolioActivity",
      "members/com.prilano.marketing.folioview.controller.ArticleContentViewController",
      "members/com.prilano.marketing.folioview.controller.ArticleViewController",
      "members/com.prilano.marketing.folioview.controller.FolioViewController",
      "members/com.prilano.marketing.folioview.model.VideoOverlayViewModel",
      "members/com.prilano.marketing.folioview.toc.TocListAdapter",
      "members/com.prilano.marketing.folioview.toc.TocListItemView",
      "members/com.prilano.marketing.folioview.toc.TocListView",
      "members/com.prilano.marketing.folioview.view.ArticleInfoView",
      "members/com.prilano.marketing.image.BitmapFactory",
      "members/com.prilano.marketing.image.BitmapPool",
      "members/com.prilano.marketing.jsapi.JsApiMediator",
      "members/com.prilano.marketing.jsapi.LibraryApiMediator",
      "members/com.prilano.marketing.jsapi.ReadingApiMediator",
      "members/com.prilano.marketing.library.CoverGridView",
      "members/com.prilano.marketing.library.CoverView",
      "members/com.prilano.marketing.library.EntitlementBannerView",
      "members/com.prilano.marketing.library.HtmlLibraryView",
      "members/com.prilano.marketing.library.model.LibraryViewModel",
      "members/com.prilano.marketing.library.operation.ArticleParse",
      "members/com.prilano.marketing.library.operation.FolioArchive",
      "members/com.prilano.marketing.library.operation.FolioDownload",
      "members/com.prilano.marketing.library.operation.FolioParse",
      "members/com.prilano.marketing.library.operation.FolioPurchase",
      "members/com.prilano.marketing.library.operation.FolioUpdate",
      "members/com.prilano.marketing.library.operation.GetFolioInfo",
      "members/com.prilano.marketing.library.operation.LibraryUpdate",
      "members/com.prilano.marketing.library.operation.LoadPreview",
      "members/com.prilano.marketing.library.operation.Operation",
      "members/com.prilano.marketing.library.operation.PartDownload",
      "members/com.prilano.marketing.library.operation.RegisterReceipt",
      "members/com.prilano.marketing.library.operation.SectionDownload",
      "members/com.prilano.marketing.library.operation.SectionUpdate",
      "members/com.prilano.marketing.library.operation.SignIn",
      "members/com.prilano.marketing.library.operation.SignOut",
      "members/com.prilano.marketing.library.operation.StackDownloadManager",
      "members/com.prilano.marketing.library.operation.Subscribe",
      "members/com.prilano.marketing.library.operation.ViewFolio",
      "members/com.prilano.marketing.library.settings.SettingsFragment",
      "members/com.prilano.marketing.library.settings.StorageSelectorFragment",
      "members/com.prilano.marketing.model.Article",
      "members/com.prilano.marketing.model.Folio",
      "members/com.prilano.marketing.model.FolioFactory",
      "members/com.prilano.marketing.model.OtherFolioPart",
      "members/com.prilano.marketing.model.Section",
      "members/com.prilano.marketing.model.Subscription",
      "members/com.prilano.marketing.persistence.UpgradeHelper",
      "members/com.prilano.marketing.placeholder.SdcardBrowserActivity",
      "members/com.prilano.marketing.utils.ExternalIntentHandler",
      "members/com.prilano.marketing.utils.StorageLocation",
      "members/com.prilano.marketing.webview.DpsWebViewClient",
      "members/com.prilano.marketing.webview.DpsWebViewGestureListener",
      "members/com.prilano.marketing.webview.DpsWebViewJavascriptInterface",
      "members/com.prilano.marketing.webview.InAppBrowserFragment",
      "members/com.prilano.marketing.webview.JavascriptEventToViewerGesture"
  };
  private static final Class<?>[] STATIC_INJECTIONS = {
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
      com.prilano.marketing.signal.collection.SignalingHashMap.class
  };
  /**
   * Empty, so this module pulls in no other modules.
   */
  private static final Class<?>[] INCLUDES = { };

  /**
   * The arguments follow ModuleAdapter's order: module class, injects, static injections,
   * overrides, includes, complete, library.
   */
  public ApplicationModule$$ModuleAdapter() {
    // Not overriding, complete, not a library.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getBindings(BindingsGroup bindings, ApplicationModule module) {
    // Each key is the provided type's fully qualified name and must equal the key any injection
    // point asks for. The boolean is the singleton flag and the last string names the module
    // method, both used in Dagger's diagnostics and scoping. The anonymous get() calls that method
    // on the module instance given to getBindings.
    bindings.contributeProvidesBinding("com.prilano.marketing.MainApplication", new Simple<MainApplication>("com.prilano.marketing.MainApplication", false, "provideMainApplication") {
      @Override public MainApplication get() { return module.provideMainApplication(); }
    });
    // Application, Context and MainApplication get separate bindings but all resolve to the same
    // object held by the module.
    bindings.contributeProvidesBinding("android.app.Application", new Simple<Application>("android.app.Application", false, "provideApplication") {
      @Override public Application get() { return module.provideApplication(); }
    });
    bindings.contributeProvidesBinding("android.content.Context", new Simple<Context>("android.content.Context", false, "provideContext") {
      @Override public Context get() { return module.provideContext(); }
    });
    bindings.contributeProvidesBinding("android.content.res.Resources", new Simple<Resources>("android.content.res.Resources", false, "provideResources") {
      @Override public Resources get() { return module.provideResources(); }
    });
    // Not flagged singleton, so the system service is looked up again on each injection.
    bindings.contributeProvidesBinding("android.net.ConnectivityManager", new Simple<ConnectivityManager>("android.net.ConnectivityManager", false, "provideConnectivityManager") {
      @Override public ConnectivityManager get() { return module.provideConnectivityManager(); }
    });
    // Lets injected code reach the graph itself, for example to inject objects it creates later.
    bindings.contributeProvidesBinding("dagger.ObjectGraph", new Simple<ObjectGraph>("dagger.ObjectGraph", false, "provideObjectGraph") {
      @Override public ObjectGraph get() { return module.provideObjectGraph(); }
    });
    // ScheduledExecutorService, ImageLoader and AnimatorSetFactory are flagged singleton, matching
    // the @Singleton on their provides methods. The module method then runs at most once per
    // graph, and every injection site shares its result.
    bindings.contributeProvidesBinding("java.util.concurrent.ScheduledExecutorService", new Simple<ScheduledExecutorService>("java.util.concurrent.ScheduledExecutorService", true, "provideScheduledExecutorService") {
      @Override public ScheduledExecutorService get() { return module.provideScheduledExecutorService(); }
    });
    bindings.contributeProvidesBinding("com.nostra13.universalimageloader.core.ImageLoader", new Simple<ImageLoader>("com.nostra13.universalimageloader.core.ImageLoader", true, "provideImageLoader") {
      @Override public ImageLoader get() { return module.provideImageLoader(); }
    });
    bindings.contributeProvidesBinding("com.prilano.marketing.content.overlays.AnimatorSetFactory", new Simple<AnimatorSetFactory>("com.prilano.marketing.content.overlays.AnimatorSetFactory", true, "provideAnimatorSetFactory") {
      @Override public AnimatorSetFactory get() { return module.provideAnimatorSetFactory(); }
    });
    // The fourth string is the key of the single argument. A request for AuthenticationProvider
    // therefore resolves EntitlementService first and returns it unchanged, because the module
    // method only returns its argument.
    bindings.contributeProvidesBinding("com.prilano.marketing.auth.AuthenticationProvider", new OneArgument<AuthenticationProvider, EntitlementService>("com.prilano.marketing.auth.AuthenticationProvider", false, "provideAuthenticationProvider", "com.prilano.marketing.entitlement.EntitlementService") {
      // argument is the binding filled in by attach. Calling get() before the binding is linked
      // would dereference null.
      @Override public AuthenticationProvider get() { return module.provideAuthenticationProvider(argument.get()); }
    });
    // The argument is resolved under the concrete StackDownloadManager key. Whatever the graph
    // binds there is what DownloadManager requests receive.
    bindings.contributeProvidesBinding("com.prilano.marketing.library.operation.DownloadManager", new OneArgument<DownloadManager, StackDownloadManager>("com.prilano.marketing.library.operation.DownloadManager", true, "provideDownloadManager", "com.prilano.marketing.library.operation.StackDownloadManager") {
      @Override public DownloadManager get() { return module.provideDownloadManager(argument.get()); }
    });
  }

  /**
   * Any path that asks the adapter to create the module itself ends in this exception. Graph
   * creation must be given a ready instance.
   */
  @Override
  protected ApplicationModule newModule() {
    // The module needs the application, so Dagger cannot construct it itself.
    throw new UnsupportedOperationException("ApplicationModule is created with its MainApplication");
  }

  /**
   * A binding for a provides method without arguments.
   */
  private abstract static class Simple<T> extends ProvidesBinding<T> implements Provider<T> {
    /**
     * A shared base, so each anonymous binding only has to supply get(). The module class name is
     * fixed because every binding in this adapter comes from ApplicationModule.
     */
    Simple(String key, boolean singleton, String method) {
      super(key, singleton, "com.prilano.marketing.ApplicationModule", method);
    }
  }

  /**
   * A binding for a provides method with one argument, linked to that argument's binding.
   */
  private abstract static class OneArgument<T, A> extends Simple<T> {
    /**
     * The argument's key, kept from construction until linking turns it into a binding.
     */
    private final String argumentKey;
    /**
     * Null until attach runs. Subclasses read it only inside get().
     */
    protected Binding<A> argument;

    OneArgument(String key, boolean singleton, String method, String argumentKey) {
      super(key, singleton, method);
      this.argumentKey = argumentKey;
    }

    /**
     * Called by Dagger's linker before the binding is used. The binding it returns may itself
     * still be awaiting linking.
     */
    @Override
    public void attach(Linker linker) {
      // ApplicationModule is passed as the requester so that a missing binding is reported against
      // this module. The cast is unchecked: the key string alone decides the binding's type.
      argument = (Binding<A>) linker.requestBinding(argumentKey, ApplicationModule.class, getClass().getClassLoader());
    }

    /**
     * The linked argument is the only dependency. No members-injection dependencies are added,
     * which is what the graph uses when it checks for cycles and completeness.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(argument);
    }
  }
}
