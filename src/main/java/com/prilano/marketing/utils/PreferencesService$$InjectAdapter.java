package com.prilano.marketing.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding
 */
public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService> implements Provider<PreferencesService> {
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

  public PreferencesService$$InjectAdapter() {
    super("com.prilano.marketing.utils.PreferencesService", "members/com.prilano.marketing.utils.PreferencesService", true, PreferencesService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must equal the fully qualified name SharedPreferencesFactory is bound under, or
    // linking fails.
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.prilano.marketing.utils.SharedPreferencesFactory", PreferencesService.class);
  }

  /**
   * Used internally get dependencies according to the dependency
   * graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // This is the only dependency, passed to the constructor. No fields are injected.
    getBindings.add(sharedPreferencesFactory);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract
   * for {@code Provider<PreferencesService>}.
   */
  @Override
  public PreferencesService get() {
    return new PreferencesService(sharedPreferencesFactory.get());
  }
}
