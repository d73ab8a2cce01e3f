/*
 * Dagger binding that supplies StorageLocationFactory through its no-argument constructor. With no
 * injected fields it needs no attach step, and the true flag marks it singleton.
 */
package com.prilano.marketing.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binder which inject the {@link StorageLocationFactory} members.
 */
public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory>
   implements Provider<StorageLocationFactory> {
   public StorageLocationFactory$$InjectAdapter() {
      super("com.prilano.marketing.utils.StorageLocationFactory", "members/com.prilano.marketing.utils.StorageLocationFactory", true,
         StorageLocationFactory.class);
   }

   @Override public StorageLocationFactory get() {
      return new StorageLocationFactory();
   }
}
