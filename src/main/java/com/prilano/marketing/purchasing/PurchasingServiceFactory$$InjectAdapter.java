/*
 * Connects PurchasingServiceFactory to Dagger's binding graph. attach looks up the SettingsService
 * and LoggingService bindings, getDependencies reports them, and get builds an instance with the
 * no-argument constructor, then fills both fields through injectMembers. attach must run before
 * get or injectMembers, because the two binding fields stay null until then.
 */
package com.prilano.marketing.purchasing;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PurchasingServiceFactory$$InjectAdapter extends Binding<PurchasingServiceFactory> implements MembersInjector<PurchasingServiceFactory>, Provider<PurchasingServiceFactory> {
  private Binding<SettingsService> _settingsService;
  private Binding<LoggingService> _loggingService;

  public PurchasingServiceFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching @Singleton on the class.
    super("com.prilano.marketing.purchasing.PurchasingServiceFactory", "members/com.prilano.marketing.purchasing.PurchasingServiceFactory", true, PurchasingServiceFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.prilano.marketing.configuration.SettingsService", PurchasingServiceFactory.class);
    _loggingService = (Binding<LoggingService>)linker.requestBinding("com.prilano.marketing.logging.LoggingService", PurchasingServiceFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members set rather than the get set, because they are written into fields
    // after construction instead of being passed to the constructor.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_loggingService);
  }

  @Override
  public PurchasingServiceFactory get() {
    PurchasingServiceFactory result = new PurchasingServiceFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PurchasingServiceFactory object) {
    object._settingsService = _settingsService.get();
    object._loggingService = _loggingService.get();
  }
}
