/*
 * Dagger static injection for ARApp: attach asks the Linker for DeviceUtils and BitmapPool
 * bindings by class-name key, and inject then copies each binding's instance into ARApp's static
 * fields, so attach must run before inject.
 */
package com.adobe.reader;

import com.prilano.marketing.image.BitmapPool;
import com.prilano.marketing.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A resolved static injection for {@link com.adobe.reader.ARApp}.
 */
public final class ARApp$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BitmapPool> _bitmapPool;

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", ARApp.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.prilano.marketing.image.BitmapPool", ARApp.class);
  }

  @Override public void inject() {
    ARApp._deviceUtils = _deviceUtils.get();
    ARApp._bitmapPool = _bitmapPool.get();
  }
}
