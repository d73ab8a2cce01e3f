/*
 * Binds LibraryApi as a singleton. It is built by passing the bound LibraryModel to the
 * constructor, and field injection is delegated to FolioApiService's members binding. attach must
 * run before get, since it resolves both bindings.
 */
package com.prilano.marketing.jsapi;

import com.prilano.marketing.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This is an adapter that Dagger requires to allow this class as is to be injectible
 * Executed at compile-time and included in build
 */
public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi> implements Provider<LibraryApi>, MembersInjector<LibraryApi> {
  private Binding<LibraryModel> libraryModel;
  private Binding<FolioApiService> supertype;

  public LibraryApi$$InjectAdapter() {
    // The third argument, true, makes this binding a singleton, so every mediator receives the
    // same LibraryApi.
    super("com.prilano.marketing.jsapi.LibraryApi", "members/com.prilano.marketing.jsapi.LibraryApi", true, LibraryApi.class);
  }

  @Override
  public void attach(Linker linker) {
    libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", LibraryApi.class);
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.prilano.marketing.jsapi.FolioApiService", LibraryApi.class,
        false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(libraryModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LibraryApi get() {
    // The constructor dependency is resolved first, then inherited fields are injected into the
    // new object.
    LibraryApi result = new LibraryApi(libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryApi object) {
    supertype.injectMembers(object);
  }

}
