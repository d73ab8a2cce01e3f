/*
 * Dagger binding that builds a DpsWebViewClient and fills its two injected fields. attach must run
 * before get or injectMembers, because it resolves the NetworkUtils and NavigationController
 * bindings those methods read. getDependencies reports both bindings as members-injection
 * dependencies.
 */
package com.prilano.marketing.webview;

import com.prilano.marketing.folioview.controller.NavigationController;
import com.prilano.marketing.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements MembersInjector<DpsWebViewClient>, Provider<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<NavigationController> _navigationController;

  public DpsWebViewClient$$InjectAdapter() {
    // The false flag means the binding is not a singleton, so each get() builds a new client.
    super("com.prilano.marketing.webview.DpsWebViewClient", "members/com.prilano.marketing.webview.DpsWebViewClient", false, DpsWebViewClient.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", DpsWebViewClient.class);
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.prilano.marketing.folioview.controller.NavigationController", DpsWebViewClient.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The bindings go into the members set and not the get set, because the client's constructor
    // takes no injected arguments.
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_navigationController);
  }

  @Override
  public DpsWebViewClient get() {
    // The client's constructor also injects itself through the application graph before
    // injectMembers sets the same fields here.
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DpsWebViewClient object) {
    object._networkUtils = _networkUtils.get();
    object._navigationController = _navigationController.get();
  }

}
