/*
 * Supplies OverlayFactory instances to a Dagger object graph. The constructor registers the type
 * as a singleton under a provide key and a members key. attach looks up one Binding per dependency
 * through the Linker, and getDependencies reports those bindings to the graph. get builds an
 * instance and fills its fields through injectMembers. The thirteen Binding fields are written in
 * attach and read in injectMembers, so attach must run before any get or injectMembers call.
 */
package com.prilano.marketing.content.overlays;

import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.content.RendererFactory;
import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.pdf.PdfManager;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.MediaUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code OverlayFactory}.
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory> implements MembersInjector<OverlayFactory>, Provider<OverlayFactory> {
  /**
   * Each field holds the graph's Binding for one injected OverlayFactory field; all of them stay
   * null until attach runs.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<OverlayBindingActionService> _bindingService;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<MediaUtils> _mediaUtils;

  public OverlayFactory$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag set to true
    // so the graph keeps one instance, and the class reported as requiring this binding.
    super("com.prilano.marketing.content.overlays.OverlayFactory", "members/com.prilano.marketing.content.overlays.OverlayFactory", true, OverlayFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
@SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each lookup uses the fully qualified class name as its key and names OverlayFactory as the
    // requester, so a missing binding is reported against OverlayFactory; the unchecked casts rely
    // on each key matching the declared type of its field.
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("com.prilano.marketing.content.RendererFactory", OverlayFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("com.prilano.marketing.folioview.controller.FolioViewUtils", OverlayFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("com.prilano.marketing.image.BitmapFactory", OverlayFactory.class);
    _pdfManager = (Binding<PdfManager>)linker.requestBinding("com.prilano.marketing.pdf.PdfManager", OverlayFactory.class);
    _folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("com.prilano.marketing.folioview.model.FolioViewModel", OverlayFactory.class);
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.prilano.marketing.utils.concurrent.ThreadUtils", OverlayFactory.class);
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.prilano.marketing.signal.SignalFactory", OverlayFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>)linker.requestBinding("com.prilano.marketing.utils.ActivityLifecycleService", OverlayFactory.class);
    _bindingService = (Binding<OverlayBindingActionService>)linker.requestBinding("com.prilano.marketing.content.overlays.binding.OverlayBindingActionService", OverlayFactory.class);
    _bitmapUtils = (Binding<BitmapUtils>)linker.requestBinding("com.prilano.marketing.utils.BitmapUtils", OverlayFactory.class);
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", OverlayFactory.class);
    _mediaManager = (Binding<MediaPlaybackManager>)linker.requestBinding("com.prilano.marketing.content.MediaPlaybackManager", OverlayFactory.class);
    _mediaUtils = (Binding<MediaUtils>)linker.requestBinding("com.prilano.marketing.utils.MediaUtils", OverlayFactory.class);
  }

  /**
   * Every dependency goes into injectMembersBindings and none into getBindings, because the
   * instance is built with a no-argument constructor and receives everything through field
   * assignment.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_bindingService);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_mediaUtils);
  }

  /**
   * Builds the object with the no-argument constructor and injects its fields before returning it,
   * so callers never receive an instance whose dependencies are unset.
   */
  @Override
  public OverlayFactory get() {
    OverlayFactory result = new OverlayFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns each field from its binding. The target fields are package-private in OverlayFactory,
   * so this class must stay in the same package to reach them. Calling this before attach fails
   * with a NullPointerException on the first unset binding.
   */
  @Override
  public void injectMembers(OverlayFactory object) {
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
    object._bindingService = _bindingService.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._mediaUtils = _mediaUtils.get();
  }

}
