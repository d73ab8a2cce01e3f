/*
 * Dagger member-injection adapter for ViewFolio. attach resolves the folio open controller binding
 * and the Operation superclass's members binding, and getDependencies reports both. injectMembers
 * sets the controller on the operation and then delegates to the superclass binding. attach must
 * have run first, because both binding fields start out null.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.library.FolioOpenController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ViewFolio>} implementation which satisfies Dagger's required interface
 * between generated and injected code
 */
public final class ViewFolio$$InjectAdapter extends Binding<ViewFolio>
    implements MembersInjector<ViewFolio> {
  private Binding<FolioOpenController> _folioOpenController;
  private Binding<Operation> supertype;

  public ViewFolio$$InjectAdapter() {
    // Only a members key is given, so this binding fills in fields on existing ViewFolio instances
    // rather than creating them.
    super(null, "members/com.prilano.marketing.library.operation.ViewFolio", false, ViewFolio.class);
  }

  @Override public void attach(Linker linker) {
    _folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("com.prilano.marketing.library.FolioOpenController", ViewFolio.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", ViewFolio.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioOpenController);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(ViewFolio object) {
    object._folioOpenController = _folioOpenController.get();
    supertype.injectMembers(object);
  }

}
