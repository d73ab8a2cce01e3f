/*
 * Dagger 1 provider for OperationManager through constructor injection. attach resolves the
 * BackgroundExecutor binding, and get passes the executor straight into the constructor. No
 * members injector is declared, so no fields are filled after construction.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Injection support for instances of {@link OperationManager}
 */
public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager> {
  private Binding<BackgroundExecutor> executor;

  public OperationManager$$InjectAdapter() {
    super("com.prilano.marketing.library.operation.OperationManager", "members/com.prilano.marketing.library.operation.OperationManager", true, OperationManager.class);
  }

  @Override
  public void attach(Linker linker) {
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", OperationManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor goes into getBindings rather than the members set because it is consumed as a
    // constructor argument.
    getBindings.add(executor);
  }

  @Override
  public OperationManager get() {
    // Each call constructs a manager, which starts its first background ID request immediately.
    return new OperationManager(executor.get());
  }

}
