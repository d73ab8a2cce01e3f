/*
 * Dagger binding that fills OverlayTracker's two injected fields. attach asks the linker for the
 * FolioViewUtils and TrackerService bindings, getDependencies reports them as member-injection
 * dependencies, and injectMembers copies their current values into a tracker. attach must run
 * before injectMembers, because the binding fields start null.
 */
package com.prilano.marketing.analytics.overlays;

import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  public OverlayTracker$$InjectAdapter() {
    // The null provide key means this binding only injects members and cannot construct an
    // OverlayTracker itself.
    super(null, "members/com.prilano.marketing.analytics.overlays.OverlayTracker", false, OverlayTracker.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.prilano.marketing.folioview.controller.FolioViewUtils", OverlayTracker.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.prilano.marketing.analytics.TrackerService", OverlayTracker.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_trackerService);
  }

  @Override
  public void injectMembers(OverlayTracker object) {
    object._folioViewUtils = _folioViewUtils.get();
    object._trackerService = _trackerService.get();
  }
}
