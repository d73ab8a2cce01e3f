/*
 * Supplies StreamFactory through the Provider interface by calling its empty constructor; the
 * binding key is the class's fully qualified name, and the true flag marks it singleton-scoped.
 */
package com.prilano.marketing.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Dagger adapter for {@link com.prilano.marketing.utils.factories.StreamFactory}.
 *
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {
  public StreamFactory$$InjectAdapter() {
    super("com.prilano.marketing.utils.factories.StreamFactory", "members/com.prilano.marketing.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    return new StreamFactory();
  }

}
