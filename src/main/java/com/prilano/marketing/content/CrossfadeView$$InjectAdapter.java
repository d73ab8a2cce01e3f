/*
 * Supplies the ThreadUtils field of CrossfadeView through Dagger's binding machinery. attach looks
 * up the ThreadUtils binding from the linker, getDependencies reports it as a members-injection
 * dependency, and injectMembers copies the bound instance into the view. attach must run before
 * injectMembers, because the binding field is null until then.
 */
package com.prilano.marketing.content;

import com.prilano.marketing.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector for {@link CrossfadeView}.
 */
public final class CrossfadeView$$InjectAdapter extends Binding<CrossfadeView> implements MembersInjector<CrossfadeView> {
  private Binding<ThreadUtils> _threadUtils;

  public CrossfadeView$$InjectAdapter() {
    // A null provide key means this binding only fills in the members of an existing instance and
    // never creates one; false marks it as not a singleton.
    super(null, "members/com.prilano.marketing.content.CrossfadeView", false, CrossfadeView.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prilano.marketing.utils.concurrent.ThreadUtils", CrossfadeView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(CrossfadeView object) {
    object._threadUtils = _threadUtils.get();
  }
}
