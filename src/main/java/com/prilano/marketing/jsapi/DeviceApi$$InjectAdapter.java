package com.prilano.marketing.jsapi;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<DeviceApi>} used to inject instances of the {@code DeviceApi} type.
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements dagger.MembersInjector<com.prilano.marketing.jsapi.DeviceApi>, javax.inject.Provider<com.prilano.marketing.jsapi.DeviceApi> {
  private Binding<com.prilano.marketing.utils.DeviceUtils> deviceUtils;
  private Binding<com.prilano.marketing.utils.NetworkUtils> networkUtils;
  private Binding<com.prilano.marketing.purchasing.PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<com.prilano.marketing.jsapi.JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    // The third argument makes this a singleton binding, mirroring @Singleton on DeviceApi.
    super("com.prilano.marketing.jsapi.DeviceApi", "members/com.prilano.marketing.jsapi.DeviceApi", true, com.prilano.marketing.jsapi.DeviceApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    deviceUtils = (Binding<com.prilano.marketing.utils.DeviceUtils>)linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", com.prilano.marketing.jsapi.DeviceApi.class);
    networkUtils = (Binding<com.prilano.marketing.utils.NetworkUtils>)linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", com.prilano.marketing.jsapi.DeviceApi.class);
    purchasingServiceFactory = (Binding<com.prilano.marketing.purchasing.PurchasingServiceFactory>)linker.requestBinding("com.prilano.marketing.purchasing.PurchasingServiceFactory", com.prilano.marketing.jsapi.DeviceApi.class);
    // Requests the JsApiService members binding used to inject superclass fields. It is not
    // required to have injections and is looked up as a library binding.
    supertype = (Binding<com.prilano.marketing.jsapi.JsApiService>)linker.requestBinding("members/com.prilano.marketing.jsapi.JsApiService", com.prilano.marketing.jsapi.DeviceApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The three utilities are constructor dependencies, while the superclass binding only injects
    // members, which is why it goes into the second set.
    getBindings.add(deviceUtils);
    getBindings.add(networkUtils);
    getBindings.add(purchasingServiceFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public com.prilano.marketing.jsapi.DeviceApi get() {
    // The arguments follow the constructor order of DeviceUtils, NetworkUtils, then
    // PurchasingServiceFactory. Superclass members are injected only after construction.
    com.prilano.marketing.jsapi.DeviceApi result = new com.prilano.marketing.jsapi.DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Used internally by other {@link Binding}s.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void injectMembers(com.prilano.marketing.jsapi.DeviceApi object) {
    // DeviceApi has no injected fields of its own, so the superclass binding does all member
    // injection.
    supertype.injectMembers(object);
  }
}
