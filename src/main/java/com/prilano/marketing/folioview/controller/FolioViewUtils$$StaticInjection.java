package com.prilano.marketing.folioview.controller;

import com.prilano.marketing.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A binding for the {@link com.prilano.marketing.folioview.controller.FolioViewUtils} type,
 * used by {@link dagger.ObjectGraph} to inject static fields marked with the
 * {@link javax.inject.Inject @Inject} annotation.
 */
@SuppressWarnings("restriction")
public final class FolioViewUtils$$StaticInjection extends StaticInjection {

	private Binding<DeviceUtils> _deviceUtils;

  /**
   * attach must run before inject, because inject reads the binding requested here.
   */
  @Override public void attach(Linker linker) {
    
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", FolioViewUtils.class);

  }

  @Override public void inject() {
	  // Writes the static field, so every FolioViewUtils instance shares this DeviceUtils.
	  FolioViewUtils._deviceUtils = _deviceUtils.get();

  }
}
