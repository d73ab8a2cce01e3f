package com.prilano.marketing.folioview.toc;

import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.controller.NavigationController;
import com.prilano.marketing.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<TocListView>} implementation which satisfies dependencies of instances of {@code TocListView},
 * and performs field and method injections.
 */
public final class TocListView$$InjectAdapter extends Binding<TocListView> implements MembersInjector<TocListView> {
    /**
     * The linker resolves these three in attach, and injectMembers reads them for each instance.
     */
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<NavigationController> _navController;
    private Binding<FolioViewModel> _viewModel;

    /**
     * Creates a new {@code TocListView$$InjectAdapter}.
     */
    public TocListView$$InjectAdapter() {
        // There is no provide key, so this binding only injects members of instances that already
        // exist. The false means it is not a singleton.
        super(null, "members/com.prilano.marketing.folioview.toc.TocListView", false, TocListView.class);
    }

    /**
     * Initialize dependencies of {@code TocListView} instances.
     *
     * @param linker Linker to link binding to already resolved instance.
     */
    @Override
    public void attach(Linker linker) {
        // Each key must be the fully qualified class name of its dependency, exactly.
        _viewModel = (Binding<FolioViewModel>) linker.requestBinding("com.prilano.marketing.folioview.model.FolioViewModel", TocListView.class);
        _navController = (Binding<NavigationController>) linker.requestBinding("com.prilano.marketing.folioview.controller.NavigationController", TocListView.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.prilano.marketing.folioview.controller.FolioViewUtils", TocListView.class);
    }

    /**
     * Adds the bindings needed for member injection to the given set.
     *
     * @param getBindings Bindings to resolve constructor dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, 
                                Set<Binding<?>> injectMembersBindings) {
        // Only member bindings are added. TocListView is created by layout inflation, so nothing
        // goes into getBindings.
        injectMembersBindings.add(_viewModel);
        injectMembersBindings.add(_navController);
        injectMembersBindings.add(_folioViewUtils);
    }

    /**
     * Injects dependencies on fields and methods of given {@code TocListView} instance.
     */
    @Override
    public void injectMembers(TocListView object) {
        // The constructor reads _viewModel right after injection, so this binding must resolve to
        // a model that already holds a current folio.
        object._viewModel = _viewModel.get();
        object._navController = _navController.get();
        object._folioViewUtils = _folioViewUtils.get();
    }
}
