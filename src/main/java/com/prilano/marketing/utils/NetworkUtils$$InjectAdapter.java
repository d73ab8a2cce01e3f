package com.prilano.marketing.utils;

import android.app.Application;
import android.net.ConnectivityManager;

import com.prilano.marketing.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding
 */
public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils> implements Provider<NetworkUtils> {
  private Binding<SignalFactory> signalFactory;
  private Binding<ConnectivityManager> connectivityManager;
  private Binding<Application> app;

  public NetworkUtils$$InjectAdapter() {
    super("com.prilano.marketing.utils.NetworkUtils", "members/com.prilano.marketing.utils.NetworkUtils", true, NetworkUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // These keys are fully qualified class names and must match the keys the graph provides, or
    // linking fails.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", NetworkUtils.class);
    connectivityManager = (Binding<ConnectivityManager>) linker.requestBinding("android.net.ConnectivityManager", NetworkUtils.class);
    app = (Binding<Application>) linker.requestBinding("android.app.Application", NetworkUtils.class);
  }

  /**
   * Used internally get dependencies according to the dependency
   * graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are constructor dependencies. There are no injected fields, so
    // injectMembersBindings gets nothing.
    getBindings.add(signalFactory);
    getBindings.add(connectivityManager);
    getBindings.add(app);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract
   * for {@code Provider<NetworkUtils>}.
   */
  @Override
  public NetworkUtils get() {
    // Arguments follow the constructor's parameter order.
    return new NetworkUtils(signalFactory.get(), connectivityManager.get(), app.get());
  }
}
