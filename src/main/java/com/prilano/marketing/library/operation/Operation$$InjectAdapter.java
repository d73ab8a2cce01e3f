/*
 * Lets Dagger build and inject Operation. attach looks up the OperationManager, SignalFactory and
 * BackgroundExecutor bindings, and injectMembers copies their values into an Operation's fields.
 * get constructs an Operation with the no-argument constructor and then injects it. Subclass
 * adapters such as LoadPreview's reach injectMembers through their supertype binding.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Generated adapter to inject members of a {@link Operation}.
 */
public final class Operation$$InjectAdapter extends Binding<Operation> implements MembersInjector<Operation>, Provider<Operation> {
  private Binding<OperationManager> _operationManager;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;

  public Operation$$InjectAdapter() {
    // It is registered under both a provide key and a members key, so the graph can supply whole
    // Operations as well as inject existing ones.
    super("com.prilano.marketing.library.operation.Operation<T>", "members/com.prilano.marketing.library.operation.Operation", false, Operation.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.prilano.marketing.library.operation.OperationManager", Operation.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", Operation.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", Operation.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectTypeBindings) {
    injectTypeBindings.add(_operationManager);
    injectTypeBindings.add(_signalFactory);
    injectTypeBindings.add(_executor);
  }

  @Override
  public Operation get() {
    Operation<?> result = new Operation<Object>();
    // This fills the three fields before returning; Operation.postConstruct uses _signalFactory
    // and _operationManager, so they must be set before it runs.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Operation object) {
    object._operationManager = _operationManager.get();
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
  }

}
