package com.prilano.marketing.jsapi;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AnalyticsApi>} used to inject instances of the {@code AnalyticsApi} type.
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi> implements dagger.MembersInjector<com.prilano.marketing.jsapi.AnalyticsApi>, javax.inject.Provider<com.prilano.marketing.jsapi.AnalyticsApi> {
  private Binding<com.prilano.marketing.analytics.TrackerService> trackerService;
  private Binding<com.prilano.marketing.jsapi.JsApiService> supertype;

  public AnalyticsApi$$InjectAdapter() {
    // The third argument marks the binding as a singleton, matching @Singleton on AnalyticsApi.
    super("com.prilano.marketing.jsapi.AnalyticsApi", "members/com.prilano.marketing.jsapi.AnalyticsApi", true, com.prilano.marketing.jsapi.AnalyticsApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    trackerService = (Binding<com.prilano.marketing.analytics.TrackerService>)linker.requestBinding("com.prilano.marketing.analytics.TrackerService", com.prilano.marketing.jsapi.AnalyticsApi.class);
    // This requests the members binding of JsApiService so that the superclass's injectable fields
    // are filled. The flags mark it as not required to have injections and as a library binding.
    supertype = (Binding<com.prilano.marketing.jsapi.JsApiService>)linker.requestBinding("members/com.prilano.marketing.jsapi.JsApiService", com.prilano.marketing.jsapi.AnalyticsApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // TrackerService is a constructor dependency. JsApiService is only a members dependency, which
    // is why the two go into different sets.
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public com.prilano.marketing.jsapi.AnalyticsApi get() {
    // The constructor runs first and superclass members are injected afterwards, so the
    // AnalyticsApi constructor cannot rely on injected JsApiService fields.
    com.prilano.marketing.jsapi.AnalyticsApi result = new com.prilano.marketing.jsapi.AnalyticsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Used internally by other {@link Binding}s.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void injectMembers(com.prilano.marketing.jsapi.AnalyticsApi object) {
    // AnalyticsApi declares no injected fields of its own, so injection is fully delegated to the
    // JsApiService binding.
    supertype.injectMembers(object);
  }
}
