/*
 * Dagger member-injection adapter for Subscribe. attach resolves bindings for the two injected
 * fields and for the members binding of the Operation superclass, and getDependencies reports all
 * three so the graph can link them. injectMembers then fills in an already constructed Subscribe,
 * so attach must run first, since the binding fields stay null until then.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.model.FolioFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<Subscribe>} implementation which satisfies Dagger's required interface
 * between generated and injected code
 */
public final class Subscribe$$InjectAdapter extends Binding<Subscribe>
    implements MembersInjector<Subscribe> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<Operation> supertype;

  public Subscribe$$InjectAdapter() {
    // Only a members key is passed, with no provide key, so this binding fills in fields on
    // existing instances rather than creating a Subscribe.
    super(null, "members/com.prilano.marketing.library.operation.Subscribe", false, Subscribe.class);
  }

  @Override public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prilano.marketing.entitlement.EntitlementService", Subscribe.class);
    _folioFactory = (Binding<FolioFactory>) linker.requestBinding("com.prilano.marketing.model.FolioFactory", Subscribe.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", Subscribe.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_folioFactory);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(Subscribe object) {
    object._entitlementService = _entitlementService.get();
    object._folioFactory = _folioFactory.get();
    // The subclass fields are set first, then the superclass's own injected members are filled
    // through the Operation binding.
    supertype.injectMembers(object);
  }

}
