/*
 * Dagger binding that builds AssetUtils through its constructor, passing the Context binding
 * resolved in attach.
 */
package com.prilano.marketing.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection adapter for AssetUtils
 */
public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils> implements Provider<AssetUtils> {

    private Binding<Context> context;

    public AssetUtils$$InjectAdapter() {
        // The true flag makes it a singleton binding, matching @Singleton on AssetUtils.
        super("com.prilano.marketing.utils.AssetUtils", "members/com.prilano.marketing.utils.AssetUtils", true, AssetUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", AssetUtils.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed in getBindings because the Context is a constructor argument.
        getBindings.add(context);
    }

    @Override
    public AssetUtils get() {
        return new AssetUtils(context.get());
    }

}
