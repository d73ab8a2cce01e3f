package com.prilano.marketing.utils;

import com.prilano.marketing.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Inject}-annotated types and members.
 *
 * This class is created automatically by the Dagger annotation
 * processor. Changes made to it will not be preserved between
 * compilations.
 *
 * To enable code to be optimized (with ProGuard), please do not directly reflect 
 * on types from the Dagger library. This manifest eliminates that need.
 */
public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler> implements MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler> {

  private Binding<TrackerService> _trackerService;
  
  public ExternalIntentHandler$$InjectAdapter() {
    // The first key names the type, the second its injectable members; true makes the binding a
    // singleton.
    super("com.prilano.marketing.utils.ExternalIntentHandler", "members/com.prilano.marketing.utils.ExternalIntentHandler", true, ExternalIntentHandler.class);
  }
  
  @Override
  public void attach(Linker linker) {
    // Looks up the TrackerService binding at link time. The key string must match the fully
    // qualified type name.
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.prilano.marketing.analytics.TrackerService", ExternalIntentHandler.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
  }
  
  @Override
  public ExternalIntentHandler get() {
    // The constructor already injects through the application graph. injectMembers then assigns
    // _trackerService again from this binding.
    ExternalIntentHandler result = new ExternalIntentHandler();
    injectMembers(result);
    return result;
  }
  
  @Override
  public void injectMembers(ExternalIntentHandler object) {
    object._trackerService = _trackerService.get();
  }

}
