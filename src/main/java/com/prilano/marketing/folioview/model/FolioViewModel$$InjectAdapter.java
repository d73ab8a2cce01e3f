/*
 * Tells a Dagger 1 graph how to build FolioViewModel. attach resolves the
 * OverlayBindingActionService and SignalFactory bindings, getDependencies reports both, and get
 * calls the constructor with their current values. The true flag marks the binding as a singleton,
 * matching the class's @Singleton, so the graph reuses one instance.
 */
package com.prilano.marketing.folioview.model;

import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the constructor to {@code Provider<FolioViewModel>}.
 */
public final class FolioViewModel$$InjectAdapter extends Binding<FolioViewModel> implements Provider<FolioViewModel> {
    private Binding<OverlayBindingActionService> bindingService;
    private Binding<SignalFactory> signalFactory;

    public FolioViewModel$$InjectAdapter() {
        super("com.prilano.marketing.folioview.model.FolioViewModel", "members/com.prilano.marketing.folioview.model.FolioViewModel", true, FolioViewModel.class);
    }

    @Override
    public void attach(Linker linker) {
        bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("com.prilano.marketing.content.overlays.binding.OverlayBindingActionService", FolioViewModel.class);
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", FolioViewModel.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into getBindings rather than injectMembersBindings because they are constructor
        // arguments, and no field is injected.
        getBindings.add(bindingService);
        getBindings.add(signalFactory);
    }

    @Override
    public FolioViewModel get() {
        return new FolioViewModel(bindingService.get(), signalFactory.get());
    }
}
