/*
 * Dagger binding for AlertUtils, which uses field injection. get calls the empty constructor and
 * then injectMembers, which fills the PreferencesService, NetworkUtils and ThreadUtils fields from
 * bindings resolved in attach.
 */
package com.prilano.marketing.utils;

import com.prilano.marketing.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection adapter for AlertUtils
 */
public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils> implements MembersInjector<AlertUtils>, Provider<AlertUtils> {

    private Binding<PreferencesService> _preferencesService;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ThreadUtils> _threadUtils;

    public AlertUtils$$InjectAdapter() {
        // The true flag makes the binding singleton, matching @Singleton on AlertUtils.
        super("com.prilano.marketing.utils.AlertUtils", "members/com.prilano.marketing.utils.AlertUtils", true, AlertUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prilano.marketing.utils.PreferencesService", AlertUtils.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", AlertUtils.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prilano.marketing.utils.concurrent.ThreadUtils", AlertUtils.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // These bindings go in injectMembersBindings rather than getBindings because they feed
        // fields, not constructor arguments.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public AlertUtils get() {
        AlertUtils result = new AlertUtils();
        // The fields are set only after construction, so the AlertUtils constructor cannot use
        // them.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AlertUtils object) {
        // Each field binding's get returns the value resolved for that dependency, so attach must
        // have run before this.
        object._preferencesService = _preferencesService.get();
        object._networkUtils = _networkUtils.get();
        object._threadUtils = _threadUtils.get();
    }

}
