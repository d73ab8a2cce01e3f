package com.prilano.marketing.content.delegates;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<ContentLifecycleDelegateFactory>} implementation which satisfies Dagger's
 * requirements for obtaining instances of {@link ContentLifecycleDelegateFactory}.
 */
public final class ContentLifecycleDelegateFactory$$InjectAdapter extends Binding<ContentLifecycleDelegateFactory> implements Provider<ContentLifecycleDelegateFactory> {

  public ContentLifecycleDelegateFactory$$InjectAdapter() {
    // Uses the class name as the provide key and a "members/" key. true marks the binding as a
    // singleton, matching @Singleton.
    super("com.prilano.marketing.content.delegates.ContentLifecycleDelegateFactory", "members/com.prilano.marketing.content.delegates.ContentLifecycleDelegateFactory", true, ContentLifecycleDelegateFactory.class);
  }

  /**
   * Returns a fully-constructed instance of {@code ContentLifecycleDelegateFactory}.
   */
  @Override
  public ContentLifecycleDelegateFactory get() {
    // The constructor takes no arguments, so there are no dependencies to resolve first.
    return new ContentLifecycleDelegateFactory();
  }
}
