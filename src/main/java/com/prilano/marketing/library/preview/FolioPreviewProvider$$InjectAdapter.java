/*
 * Builds the FolioPreviewProvider singleton for the Dagger 1 object graph using constructor
 * injection. attach must run first because it looks up the three constructor dependencies by key
 * and stores them in the fields. getDependencies and get read those fields, so calling either one
 * earlier dereferences null.
 */
package com.prilano.marketing.library.preview;

import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioPreviewProvider$$InjectAdapter extends Binding<FolioPreviewProvider> implements Provider<FolioPreviewProvider> {
  private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;

  public FolioPreviewProvider$$InjectAdapter() {
    // The super arguments are the provide key, the members key, the singleton flag (true, matching
    // @Singleton, so the graph keeps one instance) and the class used to report who needed the
    // binding.
    super("com.prilano.marketing.library.preview.FolioPreviewProvider", "members/com.prilano.marketing.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>) linker.requestBinding("com.prilano.marketing.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", FolioPreviewProvider.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go to getBindings and none to injectMembersBindings, because
    // FolioPreviewProvider gets everything through its constructor.
    getBindings.add(dependencyFactory);
    getBindings.add(signalFactory);
    getBindings.add(executor);
  }

  @Override
  public FolioPreviewProvider get() {
    // The argument order must match the constructor's parameter order: dependency factory, signal
    // factory, executor.
    FolioPreviewProvider result = new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
    return result;
  }

}
