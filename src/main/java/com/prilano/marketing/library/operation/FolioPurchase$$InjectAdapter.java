/*
 * Fills the four injected service fields of an existing FolioPurchase from the Dagger object
 * graph. attach requests one binding per field plus Operation's members binding. getDependencies
 * reports all five as members-injection dependencies so the linker can account for them.
 * injectMembers copies each binding's instance into the matching field before delegating to
 * Operation's injector. attach must run first, or injectMembers dereferences null bindings.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.purchasing.PurchasingServiceFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FolioPurchase$$InjectAdapter extends Binding<FolioPurchase> implements MembersInjector<FolioPurchase>
{
    private Binding<EntitlementService> _entitlementService;
    private Binding<TrackerService> _trackerService;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<Operation> supertype;

    public FolioPurchase$$InjectAdapter()
    {
        // The null provide key paired with a members key means this binding only injects into
        // objects created elsewhere, such as through the protected Folio-taking constructor. The
        // false argument means it is not a singleton.
        super(null, "members/com.prilano.marketing.library.operation.FolioPurchase", false, FolioPurchase.class);
    }

    @Override
    public void attach(Linker linker)
    {
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prilano.marketing.entitlement.EntitlementService", FolioPurchase.class);
        _trackerService = (Binding<TrackerService>) linker.requestBinding("com.prilano.marketing.analytics.TrackerService", FolioPurchase.class);
        _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.prilano.marketing.purchasing.PurchasingServiceFactory", FolioPurchase.class);
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prilano.marketing.persistence.PersistenceManager", FolioPurchase.class);
        supertype = (Binding<Operation>) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", FolioPurchase.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_trackerService);
        injectMembersBindings.add(_purchasingServiceFactory);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(FolioPurchase object)
    {
        // These assignments write the package-private @Inject fields of FolioPurchase directly.
        // Each field name here must match a field declared there.
        object._entitlementService = _entitlementService.get();
        object._trackerService = _trackerService.get();
        object._purchasingServiceFactory = _purchasingServiceFactory.get();
        object._persistenceManager = _persistenceManager.get();
        // This runs after the four service fields are set, so anything Operation injects is filled
        // last.
        supertype.injectMembers(object);
    }
}
