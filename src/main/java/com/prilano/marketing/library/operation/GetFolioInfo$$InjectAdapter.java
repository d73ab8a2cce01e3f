/*
 * Dagger members injector for GetFolioInfo that fills its injected fields from the object graph.
 * attach looks up one binding for each of the seven service types, plus the members binding of the
 * Operation superclass. getDependencies reports all eight bindings to the graph, and injectMembers
 * copies each binding's instance into the matching field of the target object. attach must run
 * before injectMembers, because every binding field stays null until then.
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
 * Injects the members of {@link GetFolioInfo}.
 */
public final class GetFolioInfo$$InjectAdapter extends Binding<GetFolioInfo> implements MembersInjector<GetFolioInfo> {
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<RenditionUtils> _renditionUtils;
  private Binding<DistributionService> _distributionService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<SettingsService> _settingsService;
  /**
   * Members binding of Operation, used so that fields the superclass declares for injection are
   * filled for the same object.
   */
  private Binding<Operation> supertype;



@SuppressWarnings("unchecked")
  public GetFolioInfo$$InjectAdapter() {
    // The provide key is null and the members key is set, so this binding only injects an existing
    // instance. It never constructs one, which fits GetFolioInfo taking a library model and
    // product id in its constructor.
    super(null, "members/com.prilano.marketing.library.operation.GetFolioInfo", false, GetFolioInfo.class);
  }



@SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _persistenceManager =  (Binding<PersistenceManager>) linker.requestBinding(
        "com.prilano.marketing.persistence.PersistenceManager", GetFolioInfo.class);

    _purchasingServiceFactory =  (Binding<PurchasingServiceFactory>) linker.requestBinding(
        "com.prilano.marketing.purchasing.PurchasingServiceFactory", GetFolioInfo.class);

    _entitlementService =  (Binding<EntitlementService>) linker.requestBinding(
        "com.prilano.marketing.entitlement.EntitlementService", GetFolioInfo.class);

    _renditionUtils =  (Binding<RenditionUtils>) linker.requestBinding(
        "com.prilano.marketing.utils.RenditionUtils", GetFolioInfo.class);

    _distributionService =  (Binding<DistributionService>) linker.requestBinding(
        "com.prilano.marketing.distribution.DistributionService", GetFolioInfo.class);

    _folioFactory =  (Binding<FolioFactory>) linker.requestBinding(
        "com.prilano.marketing.model.FolioFactory", GetFolioInfo.class);

    _settingsService =  (Binding<SettingsService>) linker.requestBinding(
        "com.prilano.marketing.configuration.SettingsService", GetFolioInfo.class);

    // Requested by its members key rather than a type key, so it resolves to Operation's field
    // injection rather than to a provider of Operation instances.
    supertype =  (Binding<Operation>) linker.requestBinding(
        "members/com.prilano.marketing.library.operation.Operation", GetFolioInfo.class, false, true);

  }



@SuppressWarnings("unchecked")
  @Override public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> dependencies) {
    dependencies.add(_persistenceManager);

    dependencies.add(_purchasingServiceFactory);

    dependencies.add(_entitlementService);

    dependencies.add(_renditionUtils);

    dependencies.add(_distributionService);

    dependencies.add(_folioFactory);

    dependencies.add(_settingsService);
    // Reporting the superclass binding too lets graph validation check Operation's own
    // dependencies along with these seven.
    dependencies.add(supertype);
  }


  @SuppressWarnings("unchecked")
  @Override public void injectMembers(GetFolioInfo object) {

    // Assigning the fields directly requires them to be visible from this package, which is why
    // GetFolioInfo leaves its injected fields package-private.
    object._persistenceManager = (PersistenceManager) _persistenceManager.get();
    object._purchasingServiceFactory = (PurchasingServiceFactory) _purchasingServiceFactory.get();
    object._entitlementService = (EntitlementService) _entitlementService.get();
    object._renditionUtils = (RenditionUtils) _renditionUtils.get();
    object._distributionService = (DistributionService) _distributionService.get();
    object._folioFactory = (FolioFactory) _folioFactory.get();
    object._settingsService = (SettingsService) _settingsService.get();
    // The superclass fields are injected after the subclass fields.
    supertype.injectMembers(object);
  }
}
