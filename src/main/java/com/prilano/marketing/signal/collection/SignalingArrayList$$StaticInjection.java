/*
 * Fills SignalingArrayList's static SignalFactory field. attach asks the linker for the factory
 * binding, and inject later copies the resolved factory into the static field.
 */
package com.prilano.marketing.signal.collection;

import com.prilano.marketing.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection adapter for SignalingArrayList
 */
public final class SignalingArrayList$$StaticInjection extends StaticInjection {

    private Binding<SignalFactory> _signalFactory;

    @Override
    public void attach(Linker linker) {
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", SignalingArrayList.class);
    }

    @Override
    public void inject() {
        // This must run before any SignalingArrayList is built, because the list's constructor
        // calls the factory.
        SignalingArrayList._signalFactory = _signalFactory.get();
    }

}
