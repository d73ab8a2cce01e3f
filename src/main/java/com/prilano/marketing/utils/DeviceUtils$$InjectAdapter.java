package com.prilano.marketing.utils;

import android.content.res.Resources;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides an injector for the {@link DeviceUtils} Subcomponent.
 */
public final class DeviceUtils$$InjectAdapter extends Binding<DeviceUtils> implements MembersInjector<DeviceUtils>, Provider<DeviceUtils> {
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
    private Binding<Resources> _resources;

    /**
     * Constructs a new injector for the {@link DeviceUtils} Subcomponent.
     */
    public DeviceUtils$$InjectAdapter() {
        // The third argument marks this binding as a singleton, matching @Singleton on
        // DeviceUtils.
        super("com.prilano.marketing.utils.DeviceUtils", "members/com.prilano.marketing.utils.DeviceUtils", true, DeviceUtils.class);
    }

    /**
     * Links the {@link SharedPreferencesFactory} and {@link Resources} Subcomponents.
     *
     * @param linker
     *            the {@link dagger.internal.Linker} to use.
     */
    @Override
    public void attach(Linker linker) {
        // Both bindings are resolved by key, with DeviceUtils recorded as the class that requires
        // them. The keys must match the injected field types.
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.prilano.marketing.utils.SharedPreferencesFactory", DeviceUtils.class);
        _resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", DeviceUtils.class);
    }

    /**
     * Gets the linked {@link SharedPreferencesFactory} and {@link Resources} Subcomponents.
     *
     * @param injectableBindings
     *            an unused parameter.
     * @param dependencies
     *            a {@link Set} of dependencies that will include the linked {@link SharedPreferencesFactory} and {@link Resources} Subcomponents.
     */
    @Override
    public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> dependencies) {
        // Reporting both bindings as dependencies lets the linker resolve them before any
        // injection happens.
        dependencies.add(_sharedPreferencesFactory);
        dependencies.add(_resources);
    }

    /**
     * Gets a new {@link DeviceUtils} Subcomponent, injecting its {@link SharedPreferencesFactory} and {@link Resources} Subcomponents.
     *
     * @return a new {@link DeviceUtils} Subcomponent.
     */
    @Override
    public DeviceUtils get() {
        final DeviceUtils result = new DeviceUtils();
        // Members are injected right after construction. DeviceUtils reads them only in its
        // methods, never in its constructor.
        injectMembers(result);
        return result;
    }

    /**
     * Injects the {@link SharedPreferencesFactory} and {@link Resources} Subcomponents into the {@link DeviceUtils} <code>object</code>.
     *
     * @param object
     *            the {@link DeviceUtils} object whose Subcomponents will be injected.
     */
    @Override
    public void injectMembers(DeviceUtils object) {
        // attach() must have run first; until then these bindings are null.
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        object._resources = _resources.get();
    }

}
