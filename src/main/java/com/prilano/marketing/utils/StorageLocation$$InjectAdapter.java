package com.prilano.marketing.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binder which inject the {@link StorageLocation} members.
 */
public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation>
   implements MembersInjector<StorageLocation> {
   /**
    * StorageLocation has no injectable constructor, so this only fills fields on instances that
    * call inject on themselves.
    */
   private Binding<StorageUtils> _storageUtils;
   private Binding<FileUtils> _fileUtils;

   public StorageLocation$$InjectAdapter() {
      // A null provide key and false for singleton: only the "members/" key is registered, and
      // each instance is injected separately.
      super(null, "members/com.prilano.marketing.utils.StorageLocation", false, StorageLocation.class);
   }

   /**
    * Used internally to link bindings/providers together at run time
    * according to their dependency graph.
    */
   @SuppressWarnings("unchecked")
   @Override public void attach(Linker linker) {
      _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.prilano.marketing.utils.StorageUtils", StorageLocation.class);
      _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", StorageLocation.class);
   }

   /**
    * Used internally obtain dependency information, such as for cyclical
    * graph detection.
    */
   @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(_storageUtils);
      injectMembersBindings.add(_fileUtils);
   }

   /**
    * Only sets fields; the instance must already exist.
    */
   @Override public void injectMembers(StorageLocation object) {
      object._storageUtils = _storageUtils.get();
      object._fileUtils = _fileUtils.get();
   }
}
