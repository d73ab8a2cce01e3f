/*
 * Dagger binding that builds NavigationController and fills its four package-visible fields. The
 * linker calls attach first to resolve each dependency's binding by key. getDependencies reports
 * them for member injection, and get constructs the controller and delegates to injectMembers.
 */
package com.prilano.marketing.folioview.controller;

import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates and injects {@link NavigationController}.
 */
public final class NavigationController$$InjectAdapter extends Binding<NavigationController>
    implements MembersInjector<NavigationController>, Provider<NavigationController> {
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<ExternalIntentHandler> _externalIntentHandler;

    public NavigationController$$InjectAdapter() {
        // The plain key is used for provision and the "members/" key for member injection; true
        // marks the binding as a singleton, matching @Singleton on the controller.
        super("com.prilano.marketing.folioview.controller.NavigationController", "members/com.prilano.marketing.folioview.controller.NavigationController", true, NavigationController.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each binding is looked up by the fully qualified type name, with NavigationController
        // passed as the requester.
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.prilano.marketing.folioview.controller.FolioViewUtils", NavigationController.class);
        _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.prilano.marketing.folioview.model.FolioViewModel", NavigationController.class);
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.prilano.marketing.folioview.controller.ViewControllerFactory", NavigationController.class);
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.prilano.marketing.utils.ExternalIntentHandler", NavigationController.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the members set rather than getBindings, because they are field
        // injections, not constructor arguments.
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_externalIntentHandler);
    }

    @Override
    public NavigationController get() {
        NavigationController result = new NavigationController();
        // Fields are filled only after construction, so the controller's constructor cannot use
        // them.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(NavigationController object) {
        // Fields are assigned directly, so they must stay package-visible; setCurrentFolio later
        // relies on _controllerFactory being set here.
        object._folioViewUtils = _folioViewUtils.get();
        object._folioViewModel = _folioViewModel.get();
        object._controllerFactory = _controllerFactory.get();
        object._externalIntentHandler = _externalIntentHandler.get();
    }
}
