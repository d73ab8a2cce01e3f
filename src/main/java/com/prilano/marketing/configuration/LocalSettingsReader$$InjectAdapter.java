/*
 * A Dagger binding that builds LocalSettingsReader from the graph's Context. attach looks up the
 * Context binding, getDependencies reports it, and get passes its value to the constructor.
 */
package com.prilano.marketing.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code LocalSettingsReader}.
 */
public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
  private Binding<Context> context;

  public LocalSettingsReader$$InjectAdapter() {
    super("com.prilano.marketing.configuration.LocalSettingsReader", "members/com.prilano.marketing.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", LocalSettingsReader.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> annotationDependencies) {
    dependencies.add(context);
  }

  @Override
  public LocalSettingsReader get() {
    // attach must have run first; otherwise context is null here.
    return new LocalSettingsReader(context.get());
  }

}
