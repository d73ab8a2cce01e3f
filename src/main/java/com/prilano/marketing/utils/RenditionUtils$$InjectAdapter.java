/*
 * Dagger binding that builds RenditionUtils and fills its three injected fields. attach must run
 * first: it looks up the bindings for DeviceUtils, LibraryModel and FolioDescriptorUtils by key.
 * getDependencies reports those bindings as members-injection dependencies so the graph can check
 * them. get constructs a new instance and hands it to injectMembers, which assigns each field from
 * its binding.
 */
package com.prilano.marketing.utils;

import com.prilano.marketing.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder which inject the {@link RenditionUtils} members.
 */
public final class RenditionUtils$$InjectAdapter extends Binding<RenditionUtils>
   implements MembersInjector<RenditionUtils>, Provider<RenditionUtils> {
   private Binding<DeviceUtils> _deviceUtils;
   private Binding<LibraryModel> _libraryModel;
   private Binding<FolioDescriptorUtils> _folioDescriptorUtils;

   public RenditionUtils$$InjectAdapter() {
      // The true flag marks the binding as a singleton, matching the @Singleton annotation on
      // RenditionUtils.
      super("com.prilano.marketing.utils.RenditionUtils", "members/com.prilano.marketing.utils.RenditionUtils", true,
         RenditionUtils.class);
   }

   /**
    * Used internally to link bindings/providers together at run time
    * according to their dependency graph.
    */
   @SuppressWarnings("unchecked")
   @Override public void attach(Linker linker) {
      _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", RenditionUtils.class);
      _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", RenditionUtils.class);
      _folioDescriptorUtils = (Binding<FolioDescriptorUtils>) linker.requestBinding("com.prilano.marketing.utils.FolioDescriptorUtils", RenditionUtils.class);
   }

   /**
    * Used internally obtain dependency information, such as for cyclical
    * graph detection.
    */
   @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(_deviceUtils);
      injectMembersBindings.add(_libraryModel);
      injectMembersBindings.add(_folioDescriptorUtils);
   }

   @Override public RenditionUtils get() {
      RenditionUtils result = new RenditionUtils();
      injectMembers(result);
      return result;
   }

   @Override public void injectMembers(RenditionUtils object) {
      // Each binding is read here, so injectMembers or get called before attach would dereference
      // null bindings.
      object._deviceUtils = _deviceUtils.get();
      object._libraryModel = _libraryModel.get();
      object._folioDescriptorUtils = _folioDescriptorUtils.get();
   }
}
