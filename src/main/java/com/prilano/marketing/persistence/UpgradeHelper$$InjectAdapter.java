/*
 * Fills the four injected fields of UpgradeHelper through Dagger's binding graph. The linker calls
 * attach first, which looks up one binding per field, and getDependencies then reports those
 * bindings so the graph can be checked and resolved. Only after that can get or injectMembers run,
 * because both read the binding fields that attach sets.
 */
package com.prilano.marketing.persistence;

import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.SharedPreferencesFactory;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a type that can be injected.
 *
 * This binding is of the form "members/fully.qualified.TypeName" and injects instance fields
 * of {@code UpgradeHelper}.
 */
public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper> implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
  /**
   * Each field holds the binding for the matching UpgradeHelper field and stays null until attach
   * runs.
   */
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileUtils> _fileUtils;
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public UpgradeHelper$$InjectAdapter() {
    // Passes the provide key, the members key and a singleton flag of true, which matches the
    // @Singleton annotation on UpgradeHelper.
    super("com.prilano.marketing.persistence.UpgradeHelper", "members/com.prilano.marketing.persistence.UpgradeHelper", true, UpgradeHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are the fully qualified class names of the field types, and UpgradeHelper.class is
    // recorded as the requester of each binding.
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.prilano.marketing.utils.SharedPreferencesFactory", UpgradeHelper.class);
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.prilano.marketing.entitlement.EntitlementService", UpgradeHelper.class);
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.prilano.marketing.utils.FileUtils", UpgradeHelper.class);
    _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", UpgradeHelper.class);
  }

  /**
   * Adds the bindings of the injected fields to the members dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members set rather than getBindings, since they feed field
    // injection and not constructor parameters.
    injectMembersBindings.add(_sharedPreferencesFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public UpgradeHelper get() {
    // Uses the no-argument constructor, so the new instance has null fields until injectMembers
    // returns.
    UpgradeHelper result = new UpgradeHelper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UpgradeHelper object) {
    // Each value comes from its linked binding, so calling this before attach would dereference a
    // null field.
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
    object._entitlementService = _entitlementService.get();
    object._fileUtils = _fileUtils.get();
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
