/*
 * Supplies ViewControllerFactory instances to a Dagger object graph. The linker first calls
 * attach, which resolves bindings for SignalFactory, FolioViewUtils and SettingsService by their
 * key strings. getDependencies reports those three bindings, and get builds a factory with its
 * no-argument constructor and fills its fields through injectMembers. attach must run before get
 * or injectMembers, because until then the three binding fields are null.
 */
package com.prilano.marketing.folioview.controller;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated automatically by the Dagger injector.
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory> implements MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<SettingsService> _settingsService;

  public ViewControllerFactory$$InjectAdapter() {
    // Passes the provide key, the members key, true to mark the binding as a singleton, and the
    // class that requires it.
    super("com.prilano.marketing.folioview.controller.ViewControllerFactory", "members/com.prilano.marketing.folioview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", ViewControllerFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.prilano.marketing.folioview.controller.FolioViewUtils", ViewControllerFactory.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", ViewControllerFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionPoints, Set<Binding<?>> dependentBindings) {
    // All three are field dependencies, so they go in the second set. The first set is left as
    // given because the constructor takes no parameters.
    dependentBindings.add(_signalFactory);
    dependentBindings.add(_folioViewUtils);
    dependentBindings.add(_settingsService);
  }

  @Override
  public ViewControllerFactory get() {
    ViewControllerFactory result = new ViewControllerFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ViewControllerFactory object) {
    // Plain field writes work because the target fields are package-private and in the same
    // package.
    object._signalFactory = _signalFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._settingsService = _settingsService.get();
  }
}
