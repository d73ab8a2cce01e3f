/*
 * Gives Dagger a way to both build and fill SettingsApi. get() calls the @Inject constructor with
 * the TrackerService obtained from its binding, then runs injectMembers. injectMembers only
 * forwards to the JsApiService members binding, because SettingsApi declares no @Inject fields of
 * its own. attach() must run before get() or injectMembers().
 */
package com.prilano.marketing.jsapi;

import com.prilano.marketing.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi> implements Provider<SettingsApi>, MembersInjector<SettingsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public SettingsApi$$InjectAdapter() {
    // Unlike the mediator adapter, this passes a provide key as well as a members key, so other
    // classes can have SettingsApi injected directly.
    super("com.prilano.marketing.jsapi.SettingsApi", "members/com.prilano.marketing.jsapi.SettingsApi", false, SettingsApi.class);
  }

  @Override public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.prilano.marketing.analytics.TrackerService", SettingsApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.prilano.marketing.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependentBindings) {
    // TrackerService goes into injectedBindings because it is a constructor argument, while the
    // superclass members binding is only a dependency.
    injectedBindings.add(trackerService);
    dependentBindings.add(supertype);
  }

  @Override public SettingsApi get() {
    SettingsApi result = new SettingsApi(trackerService.get());
    // Superclass fields are filled after construction, so the SettingsApi constructor cannot rely
    // on JsApiService's injected fields.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SettingsApi object) {
    supertype.injectMembers(object);
  }
}
