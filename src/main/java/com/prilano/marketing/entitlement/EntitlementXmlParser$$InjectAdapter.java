/*
 * Dagger 1 binding that creates EntitlementXmlParser instances and injects their members. attach
 * must run first, because it resolves the LoggingService binding used as the constructor argument
 * and the members binding of BaseXmlParser. get then calls the constructor with the resolved
 * logging service and passes the new object to injectMembers, which forwards it to the
 * BaseXmlParser members binding. getDependencies reports both bindings for graph checks.
 */
package com.prilano.marketing.entitlement;

import com.prilano.marketing.logging.LoggingService;
import com.prilano.marketing.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} that also implements
 * {@link dagger.MembersInjector MembersInjector}.
 */
public final class EntitlementXmlParser$$InjectAdapter extends Binding<EntitlementXmlParser> implements MembersInjector<EntitlementXmlParser>, Provider<EntitlementXmlParser>
{
    private Binding<LoggingService> loggingService;
    private Binding<BaseXmlParser> supertype;

    public EntitlementXmlParser$$InjectAdapter()
    {
        // The true flag marks the binding as a singleton, which matches the @Singleton annotation
        // on EntitlementXmlParser.
        super("com.prilano.marketing.entitlement.EntitlementXmlParser", "members/com.prilano.marketing.entitlement.EntitlementXmlParser", true, EntitlementXmlParser.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        loggingService = (Binding<LoggingService>) linker.requestBinding("com.prilano.marketing.logging.LoggingService", EntitlementXmlParser.class);
        supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/com.prilano.marketing.utils.BaseXmlParser", EntitlementXmlParser.class, false, true);
    }

    /**
     * Used internally to obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(loggingService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public EntitlementXmlParser get()
    {
        // Both bindings are null until attach has run, so get can only be called after linking.
        EntitlementXmlParser result = new EntitlementXmlParser(loggingService.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(EntitlementXmlParser object)
    {
        // Only the BaseXmlParser members are injected, so the subclass contributes none through
        // this binding.
        supertype.injectMembers(object);
    }

}
