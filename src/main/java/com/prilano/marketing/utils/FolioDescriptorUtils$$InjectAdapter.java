package com.prilano.marketing.utils;

import com.prilano.marketing.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Inject}-annotated types and members.
 *
 * This class is created automatically by the Dagger annotation
 * processor. Changes made to it will not be preserved between
 * compilations.
 *
 * To enable code to be optimized (with ProGuard), please do not directly reflect 
 * on types from the Dagger library. This manifest eliminates that need.
 */
public final class FolioDescriptorUtils$$InjectAdapter extends Binding<FolioDescriptorUtils> implements MembersInjector<FolioDescriptorUtils>, Provider<FolioDescriptorUtils> {

  private Binding<LibraryModel> _libraryModel;
  
  public FolioDescriptorUtils$$InjectAdapter() {
    // The first key names the type, the second its members; true makes the binding a singleton.
    super("com.prilano.marketing.utils.FolioDescriptorUtils", "members/com.prilano.marketing.utils.FolioDescriptorUtils", true, FolioDescriptorUtils.class);
  }
  
  @Override
  public void attach(Linker linker) {
    // Resolves LibraryModel at link time by its fully qualified name, which must match the type.
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", FolioDescriptorUtils.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_libraryModel);
  }
  
  @Override
  public FolioDescriptorUtils get() {
    // The constructor does nothing, so _libraryModel is null until injectMembers assigns it.
    FolioDescriptorUtils result = new FolioDescriptorUtils();
    injectMembers(result);
    return result;
  }
  
  @Override
  public void injectMembers(FolioDescriptorUtils object) {
    object._libraryModel = _libraryModel.get();
  }

}
