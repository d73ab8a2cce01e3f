/*
 * Supplies field injection for SlideshowAnimator to the dagger graph. attach asks the linker for
 * the AnimatorSetFactory binding, getDependencies reports it as a members dependency, and
 * injectMembers copies that binding's instance into the target's package-visible field, so attach
 * must run first.
 */
package com.prilano.marketing.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SlideshowAnimator$$InjectAdapter extends Binding<SlideshowAnimator> implements MembersInjector<SlideshowAnimator> {
  private Binding<AnimatorSetFactory> _animatorSetFactory;

  public SlideshowAnimator$$InjectAdapter() {
    // A null provide key makes this a members-only binding, and it is not a singleton.
    super(null, "members/com.prilano.marketing.content.overlays.SlideshowAnimator", false, SlideshowAnimator.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _animatorSetFactory = (Binding<AnimatorSetFactory>) linker.requestBinding("com.prilano.marketing.content.overlays.AnimatorSetFactory", SlideshowAnimator.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_animatorSetFactory);
  }

  @Override public void injectMembers(SlideshowAnimator object) {
    object._animatorSetFactory = _animatorSetFactory.get();
  }
}
