/*
 * Supplies ThreadUtils through the Provider interface by calling its empty constructor; the
 * binding key is the class's fully qualified name, and the true flag marks it singleton-scoped.
 */
package com.prilano.marketing.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Dagger adapter for {@link com.prilano.marketing.utils.concurrent.ThreadUtils}.
 *
 */
public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {
  public ThreadUtils$$InjectAdapter() {
    super("com.prilano.marketing.utils.concurrent.ThreadUtils", "members/com.prilano.marketing.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }

  @Override
  public ThreadUtils get() {
    return new ThreadUtils();
  }

}
