package com.prilano.marketing.jsapi;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ConfigurationApi>} used to inject instances of the {@code ConfigurationApi} type.
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi> implements dagger.MembersInjector<com.prilano.marketing.jsapi.ConfigurationApi>, javax.inject.Provider<com.prilano.marketing.jsapi.ConfigurationApi> {
  private Binding<com.prilano.marketing.utils.DeviceUtils> deviceUtils;
  private Binding<com.prilano.marketing.utils.ExternalIntentHandler> externalIntentHandler;
  private Binding<com.prilano.marketing.jsapi.JsApiService> supertype;

  public ConfigurationApi$$InjectAdapter() {
    // The third argument is false, so a new ConfigurationApi is built on every request, matching
    // the absence of @Singleton.
    super("com.prilano.marketing.jsapi.ConfigurationApi", "members/com.prilano.marketing.jsapi.ConfigurationApi", false, com.prilano.marketing.jsapi.ConfigurationApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceUtils = (Binding<com.prilano.marketing.utils.DeviceUtils>)linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", com.prilano.marketing.jsapi.ConfigurationApi.class);
    externalIntentHandler = (Binding<com.prilano.marketing.utils.ExternalIntentHandler>)linker.requestBinding("com.prilano.marketing.utils.ExternalIntentHandler", com.prilano.marketing.jsapi.ConfigurationApi.class);
    // The JsApiService members binding injects the superclass fields. It may have no injections
    // and is treated as a library binding.
    supertype = (Binding<com.prilano.marketing.jsapi.JsApiService>)linker.requestBinding("members/com.prilano.marketing.jsapi.JsApiService", com.prilano.marketing.jsapi.ConfigurationApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // DeviceUtils and ExternalIntentHandler are constructor dependencies, while the superclass
    // binding is needed only for member injection.
    getBindings.add(deviceUtils);
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public com.prilano.marketing.jsapi.ConfigurationApi get() {
    // The arguments must stay in the constructor's parameter order, DeviceUtils first and
    // ExternalIntentHandler second. Superclass fields are set after construction.
    com.prilano.marketing.jsapi.ConfigurationApi result = new com.prilano.marketing.jsapi.ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Used internally by other {@link Binding}s.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void injectMembers(com.prilano.marketing.jsapi.ConfigurationApi object) {
    // Only JsApiService has injected fields here, so member injection is delegated entirely to it.
    supertype.injectMembers(object);
  }
}
