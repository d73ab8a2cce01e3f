package com.prilano.marketing.placeholder;

import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.library.FolioOpenController;
import com.prilano.marketing.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-type binding registry that keeps the hash table lookups out of the common
 * path.
 */
public final class SdcardBrowserActivity$$InjectAdapter extends Binding<SdcardBrowserActivity> implements MembersInjector<SdcardBrowserActivity>, Provider<SdcardBrowserActivity> {
  private Binding<TrackerService> _trackerService;
  private Binding<FolioOpenController> _folioOpenController;
  private Binding<DpsActivity> supertype;

  /**
   * Arguments are the provision key, the "members/" key for members injection, false for a new
   * instance per request, and the type that needs the binding.
   */
  public SdcardBrowserActivity$$InjectAdapter() {
    super("com.prilano.marketing.placeholder.SdcardBrowserActivity", "members/com.prilano.marketing.placeholder.SdcardBrowserActivity", false, SdcardBrowserActivity.class);
  }

  /**
   * Used internally link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.prilano.marketing.analytics.TrackerService", SdcardBrowserActivity.class);
    _folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("com.prilano.marketing.library.FolioOpenController", SdcardBrowserActivity.class);
    // The superclass members binding lets DpsActivity fill its own injected fields as well.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.prilano.marketing.utils.DpsActivity", SdcardBrowserActivity.class, false, true);
  }

  /**
   * Adds the bindings needed to inject members into the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies; getBindings stays empty because the activity
    // is built with its no-argument constructor.
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_folioOpenController);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of SdcardBrowserActivity.
   */
  @Override
  public SdcardBrowserActivity get() {
    // The constructor already injects itself through the application graph, so the fields set in
    // injectMembers are assigned a second time.
    SdcardBrowserActivity result = new SdcardBrowserActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any Dagger Injections into the provided instance of SdcardBrowserActivity.
   */
  @Override
  public void injectMembers(SdcardBrowserActivity object) {
    object._trackerService = _trackerService.get();
    object._folioOpenController = _folioOpenController.get();
    // This class's own fields are set first, then those of DpsActivity.
    supertype.injectMembers(object);
  }

}
