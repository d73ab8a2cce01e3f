/*
 * Members-only Dagger 1 injector for RegisterReceipt. It cannot construct instances; the factory
 * builds them with a folio and receipt and then calls the graph's inject. It fills
 * _entitlementService and then delegates to Operation's members binding, so inherited injected
 * fields are set as well.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.entitlement.EntitlementService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Injection support for instances of {@link RegisterReceipt}
 */
public final class RegisterReceipt$$InjectAdapter extends Binding<RegisterReceipt> implements MembersInjector<RegisterReceipt> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RegisterReceipt$$InjectAdapter() {
    // The null provide key means this binding offers no Provider, and false marks it
    // non-singleton.
    super(null, "members/com.prilano.marketing.library.operation.RegisterReceipt", false, RegisterReceipt.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prilano.marketing.entitlement.EntitlementService", RegisterReceipt.class);
    // The supertype's members binding is requested with injections not required, so Operation may
    // declare no injected fields.
    supertype = (Binding) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", RegisterReceipt.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> newSetBindings, Set<Binding<?>> newInjectMembersBindings) {
    newInjectMembersBindings.add(_entitlementService);
    newInjectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(RegisterReceipt object) {
    object._entitlementService = _entitlementService.get();
    // The subclass field is set first, then the superclass members are injected through the
    // delegated binding.
    supertype.injectMembers(object);
  }
}
