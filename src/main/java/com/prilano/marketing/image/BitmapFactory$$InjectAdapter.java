package com.prilano.marketing.image;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.content.MemoryManager;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<com.prilano.marketing.image.BitmapFactory>} implementation.
 * This class injects members and provides instances of
 * {@code com.prilano.marketing.image.BitmapFactory}.
 */
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory>
    implements MembersInjector<BitmapFactory>, Provider<BitmapFactory> {
  /**
   * There is one binding per injected instance field. The static _deviceUtils is set by the static
   * injection class instead.
   */
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingService;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BitmapPool> _bitmapPool;
  private Binding<FolioViewModel> _model;
  private Binding<MemoryManager> _memoryManager;

  public BitmapFactory$$InjectAdapter() {
    // The first key provides instances and the second injects members. The flag true marks the
    // binding as a singleton, matching @Singleton.
    super("com.prilano.marketing.image.BitmapFactory", "members/com.prilano.marketing.image.BitmapFactory", true, BitmapFactory.class);
  }

  /**
   * This method will be called by Dagger to link all of the dependencies
   * required by this class, and its superclass (if any), with concrete
   * bindings.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified name of the field's type and must match a binding in the
    // graph. BitmapFactory.class identifies the requester.
    _fileUtils = (Binding<FileUtils>) linker.requestBinding(
        "com.prilano.marketing.utils.FileUtils", BitmapFactory.class);
    _settingService = (Binding<SettingsService>) linker.requestBinding(
        "com.prilano.marketing.configuration.SettingsService", BitmapFactory.class);
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding(
        "com.prilano.marketing.utils.BitmapUtils", BitmapFactory.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding(
        "com.prilano.marketing.image.BitmapPool", BitmapFactory.class);
    _model = (Binding<FolioViewModel>) linker.requestBinding(
        "com.prilano.marketing.folioview.model.FolioViewModel", BitmapFactory.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding(
        "com.prilano.marketing.content.MemoryManager", BitmapFactory.class);
  }

  /**
   * This method will be called by Dagger to retrieve all the dependencies
   * of this class and its superclass (if any).
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor takes no arguments, so every dependency is a field injection and nothing
    // goes into getBindings.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingService);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_model);
    injectMembersBindings.add(_memoryManager);
  }

  /**
   * This method will be called by Dagger when it instantiates
   * a class that requires a {@code com.prilano.marketing.image.BitmapFactory}.
   * It "should" run all instance members injections even if it doesn't have any
   * specific field that's its turn to inject, just to propagate the injection to
   * its superclass members.
   */
  @Override
  public BitmapFactory get() {
    // This adapter sets the fields after construction, not during the constructor call.
    BitmapFactory result = new BitmapFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BitmapFactory object) {
    object._fileUtils = _fileUtils.get();
    object._settingService = _settingService.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._bitmapPool = _bitmapPool.get();
    object._model = _model.get();
    object._memoryManager = _memoryManager.get();
  }
}
