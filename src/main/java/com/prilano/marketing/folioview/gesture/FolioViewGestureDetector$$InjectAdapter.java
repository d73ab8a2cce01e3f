package com.prilano.marketing.folioview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code FolioViewGestureDetector}'s members.
 */
public final class FolioViewGestureDetector$$InjectAdapter extends Binding<FolioViewGestureDetector> implements Provider<FolioViewGestureDetector> {
  private Binding<Context> context;
  private Binding<FolioViewGestureListener> listener;

  public FolioViewGestureDetector$$InjectAdapter() {
    // Both keys are the class's fully qualified name; true marks the binding as a singleton,
    // matching the @Singleton annotation.
    super("com.prilano.marketing.folioview.gesture.FolioViewGestureDetector", "members/com.prilano.marketing.folioview.gesture.FolioViewGestureDetector", true, FolioViewGestureDetector.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only invoked by
   * the injector during the linking phase of dependency resolution.
   *
   * @param linker the linker used to obtain the bindings that this
   * method depends on.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", FolioViewGestureDetector.class);
    // Keys are type names held as strings, so renaming or moving the listener class means updating
    // this one.
    listener = (Binding<FolioViewGestureListener>) linker.requestBinding("com.prilano.marketing.folioview.gesture.FolioViewGestureListener", FolioViewGestureDetector.class);
  }

  /**
   * Adds the linked bindings this binding depends on.
   *
   * @param injectMembersBindings the set to populate.
   * @param injectedBindings the second set, left unchanged.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectedBindings) {
    // Both constructor dependencies are reported here, so the injector links them before get runs.
    injectMembersBindings.add(context);
    injectMembersBindings.add(listener);
  }

  /**
   * Returns this injector's newly created instance by supplying the
   * linked dependencies into its injectable constructor.
   *
   * @return the newly created instance.
   */
  @Override
  public FolioViewGestureDetector get() {
    // Relies on attach having set both fields; each call builds a new detector.
    return new FolioViewGestureDetector(context.get(), listener.get());
  }
}
