/*
 * Supplies TimeUtils to Dagger by calling its no-argument constructor. There are no dependencies,
 * so there is no attach step and no member injection; the true flag marks the binding as
 * singleton.
 */
package com.prilano.marketing.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * An adapter for constructing {@link com.prilano.marketing.utils.TimeUtils}.
 */
public final class TimeUtils$$InjectAdapter extends Binding<TimeUtils> implements Provider<TimeUtils> {

  public TimeUtils$$InjectAdapter() {
    super("com.prilano.marketing.utils.TimeUtils", "members/com.prilano.marketing.utils.TimeUtils", true, TimeUtils.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TimeUtils get() {
    TimeUtils result = new TimeUtils();
    return result;
  }

}
