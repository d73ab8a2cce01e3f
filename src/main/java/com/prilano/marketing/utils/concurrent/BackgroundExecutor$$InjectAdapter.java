/*
 * Supplies BackgroundExecutor through the Provider interface by calling its empty constructor on
 * each get call; the class has no injected fields or constructor parameters to resolve.
 */
package com.prilano.marketing.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Dagger adapter for {@link com.prilano.marketing.utils.concurrent.BackgroundExecutor}.
 *
 */
public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {
  public BackgroundExecutor$$InjectAdapter() {
    // The third argument marks the binding as singleton-scoped, which matches the @Singleton
    // annotation on BackgroundExecutor.
    super("com.prilano.marketing.utils.concurrent.BackgroundExecutor", "members/com.prilano.marketing.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }

  @Override
  public BackgroundExecutor get() {
    return new BackgroundExecutor();
  }

}
