/*
 * Wires ContentViewModel's injected field for a Dagger 1 graph. It only injects members and never
 * constructs the object, because the provide key is null and singleton is false. attach must run
 * before injectMembers, which copies the resolved SignalFactory into the _signalFactory field.
 */
package com.prilano.marketing.folioview.model;

import com.prilano.marketing.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ContentViewModel$$InjectAdapter extends Binding<ContentViewModel>
    implements MembersInjector<ContentViewModel> {

    private Binding<SignalFactory> _signalFactory;

    public ContentViewModel$$InjectAdapter() {
        super(null, "members/com.prilano.marketing.folioview.model.ContentViewModel", false, ContentViewModel.class);
    }

    @Override
    public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory",
                ContentViewModel.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as a members-injection dependency because it fills a field, not a constructor
        // argument.
        injectMembersBindings.add(_signalFactory);
    }

    @Override
    public void injectMembers(ContentViewModel object) {
        object._signalFactory = _signalFactory.get();
    }

}
