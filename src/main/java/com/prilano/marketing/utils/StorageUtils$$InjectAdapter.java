/*
 * Supplies StorageUtils instances to the Dagger object graph. attach looks up seven dependency
 * bindings by class-name key through the Linker. getDependencies reports them in two groups: four
 * constructor dependencies and three field dependencies. get builds the object with the four
 * constructor values and then calls injectMembers to fill the three fields. attach must run before
 * get or injectMembers; until it does, every binding field is null and those calls fail.
 */
package com.prilano.marketing.utils;

import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * An adapter for constructing and injecting {@link com.prilano.marketing.utils.StorageUtils}.
 */
public final class StorageUtils$$InjectAdapter extends Binding<StorageUtils> implements MembersInjector<StorageUtils>, Provider<StorageUtils> {
  /**
   * Each field is assigned only in attach and stays null until then.
   */
  private Binding<DeviceUtils> deviceUtilsBinding;
  private Binding<FileUtils> fileUtilsBinding;
  private Binding<StorageLocationFactory> storageLocationFactoryBinding;
  private Binding<ActivityLifecycleService> activityLifecycleServiceBinding;
  private Binding<BackgroundExecutor> backgroundExecutorBinding;
  private Binding<SharedPreferencesFactory> sharedPreferencesFactoryBinding;
  private Binding<SignalFactory> signalFactoryBinding;

  public StorageUtils$$InjectAdapter() {
    // The two keys are the provide key and the members key, both built from the class name. The
    // true flag marks the binding as singleton, which matches the @Singleton annotation on
    // StorageUtils.
    super("com.prilano.marketing.utils.StorageUtils", "members/com.prilano.marketing.utils.StorageUtils", true, StorageUtils.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names, so a renamed or moved dependency class needs its key
    // string changed too. StorageUtils.class is passed as the requester of each binding.
    sharedPreferencesFactoryBinding = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.prilano.marketing.utils.SharedPreferencesFactory", StorageUtils.class);
    backgroundExecutorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", StorageUtils.class);
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", StorageUtils.class);
    activityLifecycleServiceBinding = (Binding<ActivityLifecycleService>) linker.requestBinding("com.prilano.marketing.utils.ActivityLifecycleService", StorageUtils.class);
    deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", StorageUtils.class);
    fileUtilsBinding = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", StorageUtils.class);
    storageLocationFactoryBinding = (Binding<StorageLocationFactory>) linker.requestBinding("com.prilano.marketing.utils.StorageLocationFactory", StorageUtils.class);
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The first four go into getBindings because get passes them to the constructor. The last
    // three go into injectMembersBindings because only injectMembers reads them. This split has to
    // stay in step with those two methods.
    getBindings.add(sharedPreferencesFactoryBinding);
    getBindings.add(backgroundExecutorBinding);
    getBindings.add(signalFactoryBinding);
    getBindings.add(activityLifecycleServiceBinding);
    injectMembersBindings.add(deviceUtilsBinding);
    injectMembersBindings.add(fileUtilsBinding);
    injectMembersBindings.add(storageLocationFactoryBinding);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public StorageUtils get() {
    // The argument order must match the StorageUtils constructor: preferences factory, executor,
    // signal factory, lifecycle service.
    StorageUtils result = new StorageUtils(sharedPreferencesFactoryBinding.get(), backgroundExecutorBinding.get(), signalFactoryBinding.get(), activityLifecycleServiceBinding.get());
    // Fields are filled only after the constructor returns, so the constructor cannot use
    // _deviceUtils, _fileUtils or _storageLocationFactory.
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * @param object object to have its members injected.
   */
  @Override
  public void injectMembers(StorageUtils object) {
    // This assigns package-private fields directly, which works only while the adapter sits in the
    // same package and the fields are not private.
    object._deviceUtils = deviceUtilsBinding.get();
    object._fileUtils = fileUtilsBinding.get();
    object._storageLocationFactory = storageLocationFactoryBinding.get();
  }
}
