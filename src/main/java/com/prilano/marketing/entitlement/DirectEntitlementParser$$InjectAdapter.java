/*
 * Lets Dagger build DirectEntitlementParser without reflection: get() calls the no-argument
 * constructor and then injectMembers, which passes the object to the BaseXmlParser members binding
 * that attach() obtained from the linker. attach() must run before get() or injectMembers, because
 * supertype stays null until then.
 */
package com.prilano.marketing.entitlement;

import com.prilano.marketing.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger's type adapter.
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements Provider<DirectEntitlementParser>, MembersInjector<DirectEntitlementParser> {
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    super("com.prilano.marketing.entitlement.DirectEntitlementParser", "members/com.prilano.marketing.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  @Override public void attach(Linker linker) {
    supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.prilano.marketing.utils.BaseXmlParser", DirectEntitlementParser.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members binding is reported, because construction itself takes no dependencies.
    injectMembersBindings.add(supertype);
  }

  @Override public DirectEntitlementParser get() {
    DirectEntitlementParser result = new DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DirectEntitlementParser object) {
    supertype.injectMembers(object);
  }
}
