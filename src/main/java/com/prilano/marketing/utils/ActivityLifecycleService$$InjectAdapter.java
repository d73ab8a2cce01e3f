/*
 * Dagger binding that constructs ActivityLifecycleService through its constructor. attach resolves
 * the MainApplication and SignalFactory bindings, and getDependencies reports them as constructor
 * dependencies. get then passes their resolved values in.
 */
package com.prilano.marketing.utils;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection adapter for ActivityLifecycleService
 */
public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {

    private Binding<MainApplication> app;
    private Binding<SignalFactory> signalFactory;

    public ActivityLifecycleService$$InjectAdapter() {
        // The true flag marks the binding singleton, in line with the class's @Singleton
        // annotation.
        super("com.prilano.marketing.utils.ActivityLifecycleService", "members/com.prilano.marketing.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
    }

    @Override
    public void attach(Linker linker) {
        app = (Binding<MainApplication>) linker.requestBinding("com.prilano.marketing.MainApplication", ActivityLifecycleService.class);
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", ActivityLifecycleService.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings go in getBindings because they are constructor arguments; nothing is
        // field-injected.
        getBindings.add(app);
        getBindings.add(signalFactory);
    }

    @Override
    public ActivityLifecycleService get() {
        // attach must have run first, since both bindings are requested there.
        return new ActivityLifecycleService(app.get(), signalFactory.get());
    }

}
