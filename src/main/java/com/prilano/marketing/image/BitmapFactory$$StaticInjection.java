/*
 * Fills the static DeviceUtils field of BitmapFactory: attach must run first to get the binding
 * from the linker, and inject then reads that binding into the static field.
 */
package com.prilano.marketing.image;

import com.prilano.marketing.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class BitmapFactory$$StaticInjection extends StaticInjection {

  private Binding<DeviceUtils> _deviceUtils;

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", BitmapFactory.class);
  }

  @Override
  public void inject() {
    BitmapFactory._deviceUtils = _deviceUtils.get();
  }
}
