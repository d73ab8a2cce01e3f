package com.prilano.marketing.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing constructor, field, and method injection of a type.
 *
 * <p>Constructor injection is required to inject any constructor-injected
 * classes, and any classes that extend them.
 *
 * <p>Field injection on the other hand is optional. A class may choose to omit
 * field/method injection when annotating injectable fields is not required.
 *
 * <p>When an {@code @Inject} constructor may be used, the injector will
 * use that constructor. Otherwise, a no-arguments constructor will be used.
 *
 * <p>A given class should have zero or one {@code @Inject} constructors, but
 * additional constructors may be used. Such constructors will not be injected
 * unless they are annotated with {@code @Inject}.
 */
public final class Section$$InjectAdapter extends Binding<Section> implements MembersInjector<Section>, Provider<Section> {
  /**
   * Section declares no injected instance fields, so member injection is handed to the ContentImpl
   * binding.
   */
  private Binding<ContentImpl> supertype;

  public Section$$InjectAdapter() {
    // The third argument, false, means the binding is not a singleton: every get() builds a new
    // Section.
    super("com.prilano.marketing.model.Section", "members/com.prilano.marketing.model.Section", false, Section.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only called if the
   * developer hasn't declared an @Inject constructor for {@code Section}.
   */
  @Override public void attach(Linker linker) {
    // Requests the ContentImpl members binding that injectMembers delegates to.
    supertype = (Binding<ContentImpl>) linker.requestBinding("members/com.prilano.marketing.model.ContentImpl", Section.class, false, true);
  }

  /**
   * Returns the binding's dependencies. These should be returned directly
   * from the targeted type's @Inject annotated constructor. If no dependencies are
   * required, this method should be a no-op.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The supertype binding must be linked before injectMembers can run.
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new {@code Section} instance with its
   * dependencies injected. This method is only called if the developer hasn't declared an
   * {@code @Inject} constructor for {@code Section}.
   */
  @Override public Section get() {
    // Uses Section's package-private no-argument constructor, then fills in the inherited injected
    // fields.
    Section result = new Section();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields and methods of {@code instance}. Ignores the presence or
   * absence of an {@code @Inject} constructor.
   */
  @Override public void injectMembers(Section instance) {
    supertype.injectMembers(instance);
  }

}
