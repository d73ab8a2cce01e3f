/*
 * Dagger binding for FolioDataApi: attach obtains the FolioViewModel and FolioViewUtils bindings
 * plus the JsApiService members binding. get passes the two resolved objects to the
 * package-private constructor and then runs member injection, and getDependencies reports all
 * three for graph checks. attach has to run first, since every other method reads the fields it
 * fills.
 */
package com.prilano.marketing.jsapi;

import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioDataApi$$InjectAdapter extends Binding<FolioDataApi> implements MembersInjector<FolioDataApi>, Provider<FolioDataApi> {
  private Binding<FolioViewModel> folioViewModel;

  private Binding<FolioViewUtils> folioViewUtils;

  private Binding<JsApiService> supertype;

  public FolioDataApi$$InjectAdapter() {
    // The true argument registers the binding as a singleton, in line with @Singleton on
    // FolioDataApi.
    super("com.prilano.marketing.jsapi.FolioDataApi", "members/com.prilano.marketing.jsapi.FolioDataApi", true, FolioDataApi.class);
  }

  @Override
  public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.prilano.marketing.folioview.model.FolioViewModel", FolioDataApi.class);
    folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.prilano.marketing.folioview.controller.FolioViewUtils", FolioDataApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.prilano.marketing.jsapi.JsApiService", FolioDataApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    getBindings.add(folioViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FolioDataApi get() {
    // Arguments follow the constructor's order: view model first, then utilities.
    FolioDataApi result = new FolioDataApi(folioViewModel.get(), folioViewUtils.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioDataApi object) {
    supertype.injectMembers(object);
  }

}
