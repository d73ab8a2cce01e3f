/*
 * Dagger binding that supplies SignalingHashMap instances: get builds a fresh map with the
 * no-argument constructor and injects nothing afterwards.
 */
package com.prilano.marketing.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Injection adapter for SignalingHashMap
 */
public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {

    public SignalingHashMap$$InjectAdapter() {
        // The false flag makes the binding non-singleton, so every get returns a new map.
        super("com.prilano.marketing.signal.collection.SignalingHashMap<K, V>", "members/com.prilano.marketing.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
    }

    @Override
    public SignalingHashMap get() {
        return new SignalingHashMap();
    }

}
