/*
 * Lets the Dagger object graph fill the injected field of an already built FolioParse. attach asks
 * the Linker for the OperationFactory binding and for Operation's members binding, and
 * getDependencies reports both as members-injection dependencies. injectMembers then sets the
 * field and hands the object on to Operation's injector. attach has to run before injectMembers,
 * because both bindings start out null.
 */
package com.prilano.marketing.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FolioParse$$InjectAdapter extends Binding<FolioParse> implements MembersInjector<FolioParse>
{
    private Binding<OperationFactory> _operationFactory;
    private Binding<Operation> supertype;

    public FolioParse$$InjectAdapter()
    {
        super(null, "members/com.prilano.marketing.library.operation.FolioParse", false, FolioParse.class);
    }

    @Override
    public void attach(Linker linker)
    {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prilano.marketing.library.operation.OperationFactory", FolioParse.class);
        supertype = (Binding<Operation>) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", FolioParse.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(FolioParse object)
    {
        object._operationFactory = _operationFactory.get();
        // The subclass field is set first, and the inherited Operation fields are filled
        // afterwards by the supertype binding.
        supertype.injectMembers(object);
    }
}
