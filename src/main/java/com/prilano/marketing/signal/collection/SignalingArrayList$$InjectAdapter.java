/*
 * Dagger binding that supplies SignalingArrayList instances: get builds a fresh list with the
 * no-argument constructor and injects nothing into it afterwards.
 */
package com.prilano.marketing.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Injection adapter for SignalingArrayList
 */
public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {

    public SignalingArrayList$$InjectAdapter() {
        // The false flag makes the binding non-singleton, so every get returns a new list.
        super("com.prilano.marketing.signal.collection.SignalingArrayList<E>", "members/com.prilano.marketing.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
    }

    @Override
    public SignalingArrayList get() {
        return new SignalingArrayList();
    }

}
