/*
 * Binds ReadingApi as a singleton. It is built by passing the bound FolioViewModel to the
 * constructor, and inherited fields are injected through FolioApiService's members binding. attach
 * must run before get, since it resolves both bindings.
 */
package com.prilano.marketing.jsapi;

import com.prilano.marketing.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This is an adapter that Dagger requires to allow this class as is to be injectible
 * Executed at compile-time and included in build
 */
public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi> implements Provider<ReadingApi>, MembersInjector<ReadingApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioApiService> supertype;

  public ReadingApi$$InjectAdapter() {
    // The third argument, true, makes the binding a singleton, so every mediator shares one
    // ReadingApi.
    super("com.prilano.marketing.jsapi.ReadingApi", "members/com.prilano.marketing.jsapi.ReadingApi", true, ReadingApi.class);
  }

  @Override
  public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.prilano.marketing.folioview.model.FolioViewModel", ReadingApi.class);
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.prilano.marketing.jsapi.FolioApiService", ReadingApi.class,
        false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ReadingApi get() {
    // The constructor dependency comes first, then inherited fields are injected into the new
    // object.
    ReadingApi result = new ReadingApi(folioViewModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ReadingApi object) {
    supertype.injectMembers(object);
  }

}
