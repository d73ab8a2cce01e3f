/*
 * Supplies EntitlementService to dependency injection. attach looks up nine dependency bindings by
 * key, getDependencies reports them, and get builds the service from three of them and then fills
 * its fields from the other six. attach must run before get or injectMembers, because the binding
 * fields stay null until then.
 */
package com.prilano.marketing.entitlement;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.logging.LoggingService;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.HttpUtils;
import com.prilano.marketing.utils.SharedPreferencesFactory;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a backend class.
 */
public final class EntitlementService$$InjectAdapter extends Binding<EntitlementService> implements MembersInjector<EntitlementService>, Provider<EntitlementService> {
  private Binding<SignalFactory> signalFactory;

  private Binding<BackgroundExecutor> backgroundExecutor;

  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

  private Binding<HttpUtils> httpUtils;

  private Binding<SettingsService> settingsService;

  private Binding<EntitlementXmlParser> xmlParser;

  private Binding<DeviceUtils> deviceUtils;

  private Binding<DirectEntitlementService> directEntitlementService;

  private Binding<LoggingService> loggingService;

  public EntitlementService$$InjectAdapter() {
    // The first key is used when an instance is requested and the second when only fields are
    // injected; true makes this binding a singleton.
    super("com.prilano.marketing.entitlement.EntitlementService", "members/com.prilano.marketing.entitlement.EntitlementService", true, EntitlementService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified type name, and EntitlementService.class is
    // recorded as the class that requires it.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", EntitlementService.class);
    backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", EntitlementService.class);
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.prilano.marketing.utils.SharedPreferencesFactory", EntitlementService.class);
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prilano.marketing.utils.HttpUtils", EntitlementService.class);
    settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", EntitlementService.class);
    xmlParser = (Binding<EntitlementXmlParser>) linker.requestBinding("com.prilano.marketing.entitlement.EntitlementXmlParser", EntitlementService.class);
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", EntitlementService.class);
    directEntitlementService = (Binding<DirectEntitlementService>) linker.requestBinding("com.prilano.marketing.entitlement.DirectEntitlementService", EntitlementService.class);
    loggingService = (Binding<LoggingService>) linker.requestBinding("com.prilano.marketing.logging.LoggingService", EntitlementService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The three constructor arguments go into getBindings and the six injected fields into
    // injectMembersBindings, matching how get() and injectMembers() use them.
    getBindings.add(signalFactory);
    getBindings.add(backgroundExecutor);
    getBindings.add(sharedPreferencesFactory);
    injectMembersBindings.add(httpUtils);
    injectMembersBindings.add(settingsService);
    injectMembersBindings.add(xmlParser);
    injectMembersBindings.add(deviceUtils);
    injectMembersBindings.add(directEntitlementService);
    injectMembersBindings.add(loggingService);
  }

  @Override
  public EntitlementService get() {
    // The constructor starts seeding the authentication value in the background, and that reads
    // only the constructor-supplied preferences factory. So it does not depend on the fields that
    // injectMembers fills in afterwards.
    EntitlementService result = new EntitlementService(signalFactory.get(), backgroundExecutor.get(), sharedPreferencesFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EntitlementService object) {
    // The fields are assigned directly, with no setters. Each value comes from its binding's
    // get(), so that binding's scope decides whether the instance is shared.
    object._httpUtils = httpUtils.get();
    object._settingsService = settingsService.get();
    object._xmlParser = xmlParser.get();
    object._deviceUtils = deviceUtils.get();
    object._directEntitlementService = directEntitlementService.get();
    object._loggingService = loggingService.get();
  }
}
