/*
 * Builds and injects PreviewCachingStrategyFactory instances for the object graph. attach resolves
 * the FolioPreviewProvider binding, and getDependencies lists it as a members dependency. get
 * calls the empty constructor and then injectMembers to fill the field. Passing true to the base
 * constructor marks the binding as a singleton, so the graph shares one factory.
 */
package com.prilano.marketing.library;

import com.prilano.marketing.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory> implements Provider<PreviewCachingStrategyFactory>, MembersInjector<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    super("com.prilano.marketing.library.PreviewCachingStrategyFactory", "members/com.prilano.marketing.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioPreviewProvider = (Binding<FolioPreviewProvider>)linker.requestBinding("com.prilano.marketing.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioPreviewProvider);
  }

  @Override
  public PreviewCachingStrategyFactory get() {
    // The constructor sets nothing, so the field stays null until injectMembers runs on the next
    // line.
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
    object._folioPreviewProvider = _folioPreviewProvider.get();
  }
}
