/*
 * Lets Dagger create AnalyticsFolioController. attach looks up the FolioViewUtils and
 * TrackerService bindings, and getDependencies lists both as member dependencies. get calls the
 * no-argument constructor and then injectMembers to set the two fields. attach has to run before
 * get or injectMembers, because both read the bindings it stores.
 */
package com.prilano.marketing.analytics;

import com.prilano.marketing.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsFolioController$$InjectAdapter extends Binding<AnalyticsFolioController> implements MembersInjector<AnalyticsFolioController>, Provider<AnalyticsFolioController> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  public AnalyticsFolioController$$InjectAdapter() {
    // Passing true makes this a singleton binding keyed by the class name. The members key is used
    // when only the fields are injected.
    super("com.prilano.marketing.analytics.AnalyticsFolioController", "members/com.prilano.marketing.analytics.AnalyticsFolioController", true, AnalyticsFolioController.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.prilano.marketing.folioview.controller.FolioViewUtils", AnalyticsFolioController.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.prilano.marketing.analytics.TrackerService", AnalyticsFolioController.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_trackerService);
  }

  @Override
  public AnalyticsFolioController get() {
    AnalyticsFolioController result = new AnalyticsFolioController();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsFolioController object) {
    object._folioViewUtils = _folioViewUtils.get();
    object._trackerService = _trackerService.get();
  }

}
