/*
 * Builds and fills TrackerService objects for the Dagger object graph. attach asks the linker for
 * one binding per dependency and stores them in the fields, so it must run before get or
 * injectMembers, which read those fields. getDependencies reports the constructor bindings and the
 * field bindings as separate sets. get calls the two-argument constructor and then runs field
 * injection on the new object.
 */
package com.prilano.marketing.analytics;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TrackerService$$InjectAdapter extends Binding<TrackerService> implements Provider<TrackerService>, MembersInjector<TrackerService> {
  private Binding<PreferencesService> constructorPreferenceService;
  private Binding<SignalFactory> constructorSignalFactory;
  private Binding<SettingsService> fieldSettingsService;
  private Binding<SignalFactory> fieldSignalFactory;
  private Binding<OmnitureTracker> fieldDefaultTracker;
  private Binding<DeviceUtils> fieldDeviceUtils;
  private Binding<NetworkUtils> fieldNetworkUtils;
  private Binding<PreferencesService> fieldPreferenceService;

  public TrackerService$$InjectAdapter() {
    // Passes the provide key, the members-injection key, the type that requires the binding, and a
    // true flag that asks for one shared instance, which matches the class's singleton annotation.
    super("com.prilano.marketing.analytics.TrackerService", "members/com.prilano.marketing.analytics.TrackerService", true, com.prilano.marketing.analytics.TrackerService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // PreferencesService and SignalFactory are each requested twice under the same key, once here
    // for the constructor and once below for field injection.
    constructorPreferenceService = (Binding<PreferencesService>) linker.requestBinding("com.prilano.marketing.utils.PreferencesService", com.prilano.marketing.analytics.TrackerService.class);
    constructorSignalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", com.prilano.marketing.analytics.TrackerService.class);
    fieldSettingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", com.prilano.marketing.analytics.TrackerService.class);
    fieldSignalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", com.prilano.marketing.analytics.TrackerService.class);
    fieldDefaultTracker = (Binding<OmnitureTracker>) linker.requestBinding("com.prilano.marketing.analytics.OmnitureTracker", com.prilano.marketing.analytics.TrackerService.class);
    fieldDeviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", com.prilano.marketing.analytics.TrackerService.class);
    fieldNetworkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", com.prilano.marketing.analytics.TrackerService.class);
    fieldPreferenceService = (Binding<PreferencesService>) linker.requestBinding("com.prilano.marketing.utils.PreferencesService", com.prilano.marketing.analytics.TrackerService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(constructorPreferenceService);
    getBindings.add(constructorSignalFactory);
    injectMembersBindings.add(fieldSettingsService);
    injectMembersBindings.add(fieldSignalFactory);
    injectMembersBindings.add(fieldDefaultTracker);
    injectMembersBindings.add(fieldDeviceUtils);
    injectMembersBindings.add(fieldNetworkUtils);
    injectMembersBindings.add(fieldPreferenceService);
  }

  @Override
  public com.prilano.marketing.analytics.TrackerService get() {
    // The constructor runs first, with its side effects of registering for lifecycle and
    // preference callbacks. injectMembers then reassigns _preferenceService and _signalFactory
    // from the field bindings, so those two fields end up holding the field-binding values.
    com.prilano.marketing.analytics.TrackerService result = new com.prilano.marketing.analytics.TrackerService(constructorPreferenceService.get(), constructorSignalFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.prilano.marketing.analytics.TrackerService object) {
    // The fields are written directly, so each one must stay visible from this package; making any
    // of them private would stop this adapter from compiling.
    object._settingsService = fieldSettingsService.get();
    object._signalFactory = fieldSignalFactory.get();
    object._defaultTracker = fieldDefaultTracker.get();
    object._deviceUtils = fieldDeviceUtils.get();
    object._networkUtils = fieldNetworkUtils.get();
    object._preferenceService = fieldPreferenceService.get();
  }
}
