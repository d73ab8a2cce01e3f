/*
 * Lets Dagger supply SignalFactory as a singleton with no dependencies, so get only calls the
 * no-argument constructor and no attach step is needed.
 */
package com.prilano.marketing.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements Provider<SignalFactory> {

  public SignalFactory$$InjectAdapter() {
    super("com.prilano.marketing.signal.SignalFactory", "members/com.prilano.marketing.signal.SignalFactory", true, SignalFactory.class);
  }

  @Override
  public SignalFactory get() {
    return new SignalFactory();
  }
}
