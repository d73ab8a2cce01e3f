/*
 * Lets Dagger create PersistenceManager through its empty constructor and then set its shared
 * ModelObjectCache and ApplicationOpenHelper fields. attach looks up both bindings by their
 * class-name keys and must run before get or injectMembers, which read them.
 */
package com.prilano.marketing.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager> implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
  private Binding<ModelObjectCache> modelObjectCacheBinding;
  private Binding<ApplicationOpenHelper> helperBinding;

  public PersistenceManager$$InjectAdapter() {
    super("com.prilano.marketing.persistence.PersistenceManager", "members/com.prilano.marketing.persistence.PersistenceManager", true, PersistenceManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    modelObjectCacheBinding = (Binding<ModelObjectCache>) linker.requestBinding("com.prilano.marketing.persistence.ModelObjectCache", PersistenceManager.class);
    helperBinding = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.prilano.marketing.persistence.ApplicationOpenHelper", PersistenceManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go in injectMembersBindings because they fill fields rather than constructor
    // arguments.
    injectMembersBindings.add(modelObjectCacheBinding);
    injectMembersBindings.add(helperBinding);
  }

  @Override
  public PersistenceManager get() {
    PersistenceManager result = new PersistenceManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PersistenceManager object) {
    object._modelObjectCache = modelObjectCacheBinding.get();
    object._helper = helperBinding.get();
  }

}
