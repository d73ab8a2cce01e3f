package com.prilano.marketing.model;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.prilano.marketing.model.FolioFactory}.
 * 
 */
public final class FolioFactory$$InjectAdapter extends Binding<FolioFactory> implements MembersInjector<FolioFactory>,
    Provider<FolioFactory> {
  private Binding<ObjectGraph> applicationGraph;

  public FolioFactory$$InjectAdapter() {
    // The provider key plus true mirror @Singleton, so the graph hands out one shared
    // FolioFactory.
    super("com.prilano.marketing.model.FolioFactory", "members/com.prilano.marketing.model.FolioFactory", true,
        FolioFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Needs the graph to provide dagger.ObjectGraph itself.
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", FolioFactory.class);
  }

  /**
   * Adds the bindings this type depends on to the supplied sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(applicationGraph);
  }

  @Override
  public FolioFactory get() {
    // Uses the @Inject constructor, then fills applicationGraph before returning.
    FolioFactory result = new FolioFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated dependency fields
   * on {@code object}.
   */
  @Override
  public void injectMembers(FolioFactory object) {
    object.applicationGraph = applicationGraph.get();
  }

}
