/*
 * Provides Dagger members injection for CoverGridView, a view that has no injectable constructor.
 * attach() resolves the DeviceUtils, SettingsService, LibraryModel and AssetUtils bindings, and
 * injectMembers() copies their instances into the view's four @Inject fields. CoverGridView calls
 * this itself through the application graph's inject(this) in each constructor, so attach() must
 * already have run by then. There is no supertype binding, so no superclass fields are injected.
 */
package com.prilano.marketing.library;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.utils.AssetUtils;
import com.prilano.marketing.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView> implements MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    // The null provide key and the lack of a Provider interface mean Dagger never builds the view;
    // Android inflation creates it, and only its fields are filled here.
    super(null, "members/com.prilano.marketing.library.CoverGridView", false, CoverGridView.class);
  }

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.prilano.marketing.utils.AssetUtils", CoverGridView.class);
  }

  @Override public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependentBindings) {
    dependentBindings.add(_deviceUtils);
    dependentBindings.add(_settingsService);
    dependentBindings.add(_libraryModel);
    dependentBindings.add(_assetUtils);
  }

  /**
   * All four fields are set before CoverGridView's constructor goes on to processAttributes(),
   * which reads _settingsService and _assetUtils.
   */
  @Override public void injectMembers(CoverGridView object) {
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }
}
