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
public final class FileUtils$$InjectAdapter extends Binding<FileUtils> implements Provider<FileUtils> {

  public FileUtils$$InjectAdapter() {
    // No injected members; true marks the binding as a singleton, built by the no-op constructor.
    super("com.prilano.marketing.utils.FileUtils", "members/com.prilano.marketing.utils.FileUtils", true, FileUtils.class);
  }
  
  @Override
  public FileUtils get() {
    return new FileUtils();
  }

}
