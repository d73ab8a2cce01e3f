/*
 * Dagger binding for SharedPreferencesFactory. The class has no injected fields, so get simply
 * calls the constructor, and the true flag marks the binding singleton like the class annotation.
 */
package com.prilano.marketing.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binder which inject the {@link SharedPreferencesFactory} members.
 */
public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory>
   implements Provider<SharedPreferencesFactory> {

   public SharedPreferencesFactory$$InjectAdapter() {
      super("com.prilano.marketing.utils.SharedPreferencesFactory", "members/com.prilano.marketing.utils.SharedPreferencesFactory", true,
         SharedPreferencesFactory.class);
   }

   @Override public SharedPreferencesFactory get() {
      return new SharedPreferencesFactory();
   }
}
