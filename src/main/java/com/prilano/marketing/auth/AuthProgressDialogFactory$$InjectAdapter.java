/*
 * Supplies AuthProgressDialogFactory instances to the Dagger object graph by calling the
 * no-argument constructor, with nothing to link or inject.
 */
package com.prilano.marketing.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Dagger binding that provides AuthProgressDialogFactory instances.
 */
public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {

  public AuthProgressDialogFactory$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the factory's @Singleton
    // annotation.
    super("com.prilano.marketing.auth.AuthProgressDialogFactory", "members/com.prilano.marketing.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
  }

  @Override
  public AuthProgressDialogFactory get() {
    AuthProgressDialogFactory result = new AuthProgressDialogFactory();
    return result;
  }

}
