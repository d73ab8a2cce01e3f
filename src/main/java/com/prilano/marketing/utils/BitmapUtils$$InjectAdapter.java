package com.prilano.marketing.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Provides an injector for the {@link BitmapUtils} Subcomponent.
 */
public final class BitmapUtils$$InjectAdapter extends Binding<BitmapUtils> implements Provider<BitmapUtils> {

    /**
     * Constructs a new injector for the {@link BitmapUtils} Subcomponent.
     */
    public BitmapUtils$$InjectAdapter() {
        // The third argument marks this binding as a singleton, matching @Singleton on
        // BitmapUtils.
        super("com.prilano.marketing.utils.BitmapUtils", "members/com.prilano.marketing.utils.BitmapUtils", true, BitmapUtils.class);
    }

    /**
     * Gets a new {@link BitmapUtils} Subcomponent.
     *
     * @return a new {@link BitmapUtils} Subcomponent.
     */
    @Override
    public BitmapUtils get() {
        // BitmapUtils has no injected members, so a plain constructor call is enough.
        return new BitmapUtils();
    }
}
