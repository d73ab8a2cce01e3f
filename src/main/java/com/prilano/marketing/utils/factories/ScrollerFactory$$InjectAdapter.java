/*
 * Supplies ScrollerFactory through the Provider interface by calling its empty constructor; the
 * binding key is the class's fully qualified name, and the true flag marks it singleton-scoped.
 */
package com.prilano.marketing.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Dagger adapter for {@link com.prilano.marketing.utils.factories.ScrollerFactory}.
 *
 */
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {
  public ScrollerFactory$$InjectAdapter() {
    super("com.prilano.marketing.utils.factories.ScrollerFactory", "members/com.prilano.marketing.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    return new ScrollerFactory();
  }

}
