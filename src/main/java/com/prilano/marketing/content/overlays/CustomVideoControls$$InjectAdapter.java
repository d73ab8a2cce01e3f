/*
 * Dagger members-injection binding for CustomVideoControls: attach asks the linker for the
 * SignalFactory binding, getDependencies reports it, and injectMembers writes its value into the
 * view's field, so attach must run before injectMembers.
 */
package com.prilano.marketing.content.overlays;

import com.prilano.marketing.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CustomVideoControls$$InjectAdapter extends Binding<CustomVideoControls> implements MembersInjector<CustomVideoControls> {
  private Binding<SignalFactory> _signalFactory;

  public CustomVideoControls$$InjectAdapter() {
    // Null provide key: this binding only fills the fields of an existing instance and never
    // constructs one.
    super(null, "members/com.prilano.marketing.content.overlays.CustomVideoControls", false, CustomVideoControls.class);
  }
  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", CustomVideoControls.class);
  }
  @Override public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> dependencies) {
    dependencies.add(_signalFactory);
  }
  @Override public void injectMembers(CustomVideoControls object) {
    object._signalFactory = _signalFactory.get();
  }
}
