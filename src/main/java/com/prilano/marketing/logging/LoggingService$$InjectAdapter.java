/*
 * Dagger binding that creates the single LoggingService instance and fills its four injected
 * fields. attach looks up a binding for each dependency by its fully qualified class name.
 * getDependencies reports those bindings as members-injection dependencies. get builds the service
 * with its no-argument constructor and then runs injectMembers, which copies each binding's value
 * into the service's package-private fields. attach must run before get or injectMembers, because
 * until then every binding field is still null.
 */
package com.prilano.marketing.logging;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.HttpUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LoggingService$$InjectAdapter extends Binding<LoggingService> implements MembersInjector<LoggingService>, Provider<LoggingService> {
  private Binding<SettingsService> _settingsService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<HttpUtils> _httpUtils;
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public LoggingService$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton annotation on
    // LoggingService.
    super("com.prilano.marketing.logging.LoggingService", "members/com.prilano.marketing.logging.LoggingService", true, LoggingService.class);
  }

  @Override
  public void attach(Linker linker) {
    // The logging service class is passed as the requester of each binding, next to the key of the
    // dependency it needs.
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", LoggingService.class);
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", LoggingService.class);
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.prilano.marketing.utils.HttpUtils", LoggingService.class);
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", LoggingService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because the @Inject constructor takes no arguments; all four
    // dependencies are field injections.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public LoggingService get() {
    LoggingService result = new LoggingService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoggingService object) {
    // These are direct field writes, so the service's injected fields must stay non-private.
    object._settingsService = _settingsService.get();
    object._deviceUtils = _deviceUtils.get();
    object._httpUtils = _httpUtils.get();
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
