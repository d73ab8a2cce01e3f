package com.prilano.marketing.model;

import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.signal.SignalFactory;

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
public final class Subscription$$InjectAdapter extends Binding<Subscription> implements MembersInjector<Subscription>, Provider<Subscription> {
  /**
   * Bindings resolved in attach and read on every injectMembers call.
   */
  private Binding<SignalFactory> _signalFactory;
  private Binding<LibraryModel> _libraryModel;

  public Subscription$$InjectAdapter() {
    // The third argument, false, means the binding is not a singleton: every get() builds a new
    // Subscription.
    super("com.prilano.marketing.model.Subscription", "members/com.prilano.marketing.model.Subscription", false, Subscription.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only called if the
   * developer hasn't declared an @Inject constructor for {@code Subscription}.
   */
  @Override public void attach(Linker linker) {
    // Both are looked up by class name, so each type must be bound in the object graph.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", Subscription.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", Subscription.class);
  }

  /**
   * Returns the binding's dependencies. These should be returned directly
   * from the targeted type's @Inject annotated constructor. If no dependencies are
   * required, this method should be a no-op.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Declaring these lets the linker attach both bindings before injectMembers runs.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_libraryModel);
  }

  /**
   * Returns a new {@code Subscription} instance with its
   * dependencies injected. This method is only called if the developer hasn't declared an
   * {@code @Inject} constructor for {@code Subscription}.
   */
  @Override public Subscription get() {
    // Fields are injected only after the constructor returns, so _signalFactory and _libraryModel
    // are null inside constructors. postConstruct and validateKey rely on them being set.
    Subscription result = new Subscription();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields and methods of {@code instance}. Ignores the presence or
   * absence of an {@code @Inject} constructor.
   */
  @Override public void injectMembers(Subscription instance) {
    instance._signalFactory = _signalFactory.get();
    instance._libraryModel = _libraryModel.get();
  }

}
