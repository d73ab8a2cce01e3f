/*
 * Dagger 1 provider for PersistenceUtils. The class has no dependencies, so there is no attach or
 * getDependencies, and get only calls the no-argument constructor.
 */
package com.prilano.marketing.library.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger Injection support for instances of {@link PersistenceUtils}.
 */
public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils> implements Provider<PersistenceUtils> {

  public PersistenceUtils$$InjectAdapter() {
    super("com.prilano.marketing.library.operation.PersistenceUtils", "members/com.prilano.marketing.library.operation.PersistenceUtils", true, PersistenceUtils.class);
  }

  @Override
  public PersistenceUtils get() {
    PersistenceUtils result = new PersistenceUtils();
    return result;
  }

}
