/*
 * Lets Dagger build AuthenticationHandlerFactory objects and fill their single injected
 * LibraryModel field, with attach resolving that binding before get or injectMembers can use it.
 */
package com.prilano.marketing.auth;

import com.prilano.marketing.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger binding that provides and injects AuthenticationHandlerFactory instances.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
  private Binding<LibraryModel> _libraryModel;

  public AuthenticationHandlerFactory$$InjectAdapter() {
    // The true flag makes the factory a singleton, so every AuthenticationHandler it creates
    // receives the same injected LibraryModel.
    super("com.prilano.marketing.auth.AuthenticationHandlerFactory", "members/com.prilano.marketing.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", AuthenticationHandlerFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The LibraryModel is listed only as a member-injection dependency because the factory's
    // constructor takes no arguments.
    injectMembersBindings.add(_libraryModel);
  }

  @Override
  public AuthenticationHandlerFactory get() {
    AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationHandlerFactory object) {
    object._libraryModel = _libraryModel.get();
  }

}
