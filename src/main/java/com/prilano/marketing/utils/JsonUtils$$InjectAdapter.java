package com.prilano.marketing.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A manifest of {@code @Inject}-annotated types and members.
 *
 * This class is created automatically by the Dagger annotation
 * processor. Changes made to it will not be preserved between
 * compilations.
 *
 * To enable code to be optimized (with ProGuard), please do not directly reflect 
 * on types from the Dagger library. This manifest eliminates that need.
 */
public final class JsonUtils$$InjectAdapter extends Binding<JsonUtils> implements Provider<JsonUtils> {

  public JsonUtils$$InjectAdapter() {
    // No injected members; true marks the binding as a singleton, built by the no-op constructor.
    super("com.prilano.marketing.utils.JsonUtils", "members/com.prilano.marketing.utils.JsonUtils", true, JsonUtils.class);
  }
  
  @Override
  public JsonUtils get() {
    // The no-op constructor has nothing to inject.
    return new JsonUtils();
  }

}
