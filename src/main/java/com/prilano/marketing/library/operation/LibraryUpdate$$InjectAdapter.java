/*
 * Fills a LibraryUpdate's injected service fields from dependency-injection bindings. attach asks
 * the linker for one binding per service plus a members binding for the Operation superclass.
 * getDependencies reports all of them so the graph can check and link them. injectMembers copies
 * each binding's value into the matching field and then lets the Operation binding fill the
 * inherited fields. attach must run first, because every binding field is null until then.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.distribution.DistributionService;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.model.FolioFactory;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.purchasing.PurchasingServiceFactory;
import com.prilano.marketing.utils.RenditionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A class representing the binding for members injection of a {@link LibraryUpdate} object.
 */
public final class LibraryUpdate$$InjectAdapter extends Binding<LibraryUpdate>
    implements MembersInjector<LibraryUpdate> {
    // attributes
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<RenditionUtils> _renditionUtils;
    private Binding<DistributionService> _distributionService;
    private Binding<FolioFactory> _folioFactory;
    private Binding<SettingsService> _settingsService;
    private Binding<Operation> operationBinding;

    /**
     * A null provide key makes this a members-only binding, so it never constructs a LibraryUpdate
     * itself; false means not a singleton, and LibraryUpdate.class is recorded as the class that
     * requires it.
     */
    public LibraryUpdate$$InjectAdapter() {
        super(null, "members/com.prilano.marketing.library.operation.LibraryUpdate", false,
            LibraryUpdate.class);
    }

    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
            "com.prilano.marketing.persistence.PersistenceManager", LibraryUpdate.class);
        _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding(
            "com.prilano.marketing.purchasing.PurchasingServiceFactory", LibraryUpdate.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
            "com.prilano.marketing.entitlement.EntitlementService", LibraryUpdate.class);
        _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding(
            "com.prilano.marketing.utils.RenditionUtils", LibraryUpdate.class);
        _distributionService = (Binding<DistributionService>) linker.requestBinding(
            "com.prilano.marketing.distribution.DistributionService", LibraryUpdate.class);
        _folioFactory = (Binding<FolioFactory>) linker.requestBinding(
            "com.prilano.marketing.model.FolioFactory", LibraryUpdate.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
            "com.prilano.marketing.configuration.SettingsService", LibraryUpdate.class);

        // Requests the superclass's members binding rather than a provider. In this request form,
        // false allows Operation to have no injectable members, and true marks the binding as a
        // library binding.
        operationBinding = (Binding<Operation>) linker.requestBinding(
            "members/com.prilano.marketing.library.operation.Operation", LibraryUpdate.class, false,
            true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectionBindings) {
        // Every dependency goes into injectionBindings and getBindings is left unchanged, because
        // all of them feed field injection and none feeds a constructor.
        injectionBindings.add(_persistenceManager);
        injectionBindings.add(_purchasingServiceFactory);
        injectionBindings.add(_entitlementService);
        injectionBindings.add(_renditionUtils);
        injectionBindings.add(_distributionService);
        injectionBindings.add(_folioFactory);
        injectionBindings.add(_settingsService);

        injectionBindings.add(operationBinding);
    }

    @Override
    public void injectMembers(LibraryUpdate object) {
        // Each get() relies on attach having linked the binding; before attach these fields are
        // null.
        object._persistenceManager = _persistenceManager.get();
        object._purchasingServiceFactory = _purchasingServiceFactory.get();
        object._entitlementService = _entitlementService.get();
        object._renditionUtils = _renditionUtils.get();
        object._distributionService = _distributionService.get();
        object._folioFactory = _folioFactory.get();
        object._settingsService = _settingsService.get();

        // Runs after the subclass fields are set, so Operation's inherited fields are filled on
        // the same object by its own adapter.
        operationBinding.injectMembers(object);
    }
}
