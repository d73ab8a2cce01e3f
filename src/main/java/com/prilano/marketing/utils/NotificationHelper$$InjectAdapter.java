package com.prilano.marketing.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding
 */
public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper> implements Provider<NotificationHelper> {

  public NotificationHelper$$InjectAdapter() {
    super("com.prilano.marketing.utils.NotificationHelper", "members/com.prilano.marketing.utils.NotificationHelper", true, NotificationHelper.class);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract
   * for {@code Provider<NotificationHelper>}.
   */
  @Override
  public NotificationHelper get() {
    return new NotificationHelper();
  }

}
