/*
 * Lets Dagger create ModelObjectCache with its no-argument constructor and then inject its
 * ObjectGraph field and any ReferenceObjectCache members. attach must run first, because get and
 * injectMembers read the bindings it stores.
 */
package com.prilano.marketing.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
  private Binding<ObjectGraph> applicationGraphBinding;
  private Binding<ReferenceObjectCache> supertypeBinding;

  public ModelObjectCache$$InjectAdapter() {
    super("com.prilano.marketing.persistence.ModelObjectCache", "members/com.prilano.marketing.persistence.ModelObjectCache", true, ModelObjectCache.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    applicationGraphBinding = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class);
    supertypeBinding = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings, since the constructor takes no arguments; both bindings are
    // member injections.
    injectMembersBindings.add(applicationGraphBinding);
    injectMembersBindings.add(supertypeBinding);
  }

  @Override
  public ModelObjectCache get() {
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ModelObjectCache object) {
    // The object graph is stored before the superclass members are injected. put later uses it to
    // inject newly cached PostConstruct objects.
    object.applicationGraph = applicationGraphBinding.get();
    supertypeBinding.injectMembers(object);
  }

}
