/*
 * Dagger 1 binding that builds OperationFactory instances and fills their application ObjectGraph
 * field. attach resolves the ObjectGraph binding. get then calls the no-argument constructor and
 * passes the result through injectMembers. attach must run before get or injectMembers, because
 * until then _applicationGraph is null.
 */
package com.prilano.marketing.library.operation;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Injection support for instances of {@link OperationFactory}
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements Provider<OperationFactory>, MembersInjector<OperationFactory> {
  private Binding<ObjectGraph> _applicationGraph;

  public OperationFactory$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key and the singleton flag set to
    // true.
    super("com.prilano.marketing.library.operation.OperationFactory", "members/com.prilano.marketing.library.operation.OperationFactory", true, OperationFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The graph is listed only as a members-injection dependency, because the constructor takes no
    // arguments.
    injectMembersBindings.add(_applicationGraph);
  }

  @Override
  public OperationFactory get() {
    OperationFactory result = new OperationFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OperationFactory object) {
    object._applicationGraph = _applicationGraph.get();
  }
}
