/*
 * Supplies ViewFactory through the Provider interface by calling its empty constructor; the
 * binding key is the class's fully qualified name, and the true flag marks it singleton-scoped.
 */
package com.prilano.marketing.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Dagger adapter for {@link com.prilano.marketing.utils.factories.ViewFactory}.
 *
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements Provider<ViewFactory> {
  public ViewFactory$$InjectAdapter() {
    super("com.prilano.marketing.utils.factories.ViewFactory", "members/com.prilano.marketing.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  public ViewFactory get() {
    return new ViewFactory();
  }

}
