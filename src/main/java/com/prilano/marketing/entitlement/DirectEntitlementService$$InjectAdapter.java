/*
 * Supplies DirectEntitlementService to Dagger through constructor injection. attach() resolves one
 * binding per constructor argument, and getDependencies() reports all five as needed for get().
 * get() then asks each binding for its instance and passes the instances to the constructor.
 * attach() has to run first, since the binding fields stay null until it does.
 */
package com.prilano.marketing.entitlement;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger's type adapter.
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService> implements Provider<DirectEntitlementService> {
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  public DirectEntitlementService$$InjectAdapter() {
    // The true flag registers the binding as a singleton, in line with the class's @Singleton
    // annotation.
    super("com.prilano.marketing.entitlement.DirectEntitlementService", "members/com.prilano.marketing.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  @Override public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", DirectEntitlementService.class);
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prilano.marketing.utils.HttpUtils", DirectEntitlementService.class);
    settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", DirectEntitlementService.class);
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", DirectEntitlementService.class);
    xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding("com.prilano.marketing.entitlement.DirectEntitlementParser", DirectEntitlementService.class);
  }

  /**
   * No members bindings are added, because the service receives everything through its
   * constructor.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactory);
    getBindings.add(httpUtils);
    getBindings.add(settingsService);
    getBindings.add(deviceUtils);
    getBindings.add(xmlParser);
  }

  @Override public DirectEntitlementService get() {
    // Arguments are passed in the constructor's parameter order, each fetched from its binding at
    // the moment get() is called.
    return new DirectEntitlementService(signalFactory.get(), httpUtils.get(), settingsService.get(), deviceUtils.get(), xmlParser.get());
  }
}
