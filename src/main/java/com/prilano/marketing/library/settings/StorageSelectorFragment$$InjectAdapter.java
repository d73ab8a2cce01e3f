/*
 * Dagger binding that creates StorageSelectorFragment instances and fills their four injected
 * fields. attach looks up a binding for each dependency by its fully qualified class name.
 * getDependencies reports those bindings to the graph as members-injection dependencies.
 * injectMembers copies each binding's current value straight into the fragment's package-private
 * fields, and get builds a fragment with its no-argument constructor and then injects it. attach
 * must run before get or injectMembers, because until then every binding field is still null.
 */
package com.prilano.marketing.library.settings;

import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.PreferencesService;
import com.prilano.marketing.utils.StorageUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class StorageSelectorFragment$$InjectAdapter extends Binding<StorageSelectorFragment> implements MembersInjector<StorageSelectorFragment>, Provider<StorageSelectorFragment> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<PreferencesService> _preferencesService;

  public StorageSelectorFragment$$InjectAdapter() {
    // The arguments are the provide key, the members key, the singleton flag and the class that
    // owns the binding; false means every get call builds a new fragment.
    super("com.prilano.marketing.library.settings.StorageSelectorFragment", "members/com.prilano.marketing.library.settings.StorageSelectorFragment", false, StorageSelectorFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // The fragment class is passed as the requester of each binding, next to the key of the
    // dependency it needs.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", StorageSelectorFragment.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.prilano.marketing.utils.StorageUtils", StorageSelectorFragment.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", StorageSelectorFragment.class);
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prilano.marketing.utils.PreferencesService", StorageSelectorFragment.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are members-injection dependencies; getBindings stays empty because the fragment's
    // constructor takes no injected arguments.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_preferencesService);
  }

  @Override
  public StorageSelectorFragment get() {
    StorageSelectorFragment result = new StorageSelectorFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StorageSelectorFragment object) {
    // These are direct field writes, so the fragment's injected fields must stay non-private for
    // this adapter to compile.
    object._executor = _executor.get();
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
    object._preferencesService = _preferencesService.get();
  }
}
