/*
 * A Dagger binding that builds ConfigService by constructor injection. attach asks the linker for
 * the ConfigXmlParser and HttpUtils bindings, and getDependencies reports both to the graph. get
 * then constructs a ConfigService from their values. attach must run before get, or both fields
 * are still null.
 */
package com.prilano.marketing.configuration;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code ConfigService}.
 */
public final class ConfigService$$InjectAdapter extends Binding<ConfigService> implements Provider<ConfigService> {
  private Binding<com.prilano.marketing.configuration.ConfigXmlParser> configParser;
  private Binding<com.prilano.marketing.utils.HttpUtils> httpUtils;

  public ConfigService$$InjectAdapter() {
    // The true flag marks the binding as a singleton, which matches the @Singleton annotation on
    // ConfigService.
    super("com.prilano.marketing.configuration.ConfigService", "members/com.prilano.marketing.configuration.ConfigService", true, ConfigService.class);
  }

  @Override
  public void attach(Linker linker) {
    configParser = (Binding<com.prilano.marketing.configuration.ConfigXmlParser>) linker.requestBinding("com.prilano.marketing.configuration.ConfigXmlParser", ConfigService.class);
    httpUtils = (Binding<com.prilano.marketing.utils.HttpUtils>) linker.requestBinding("com.prilano.marketing.utils.HttpUtils", ConfigService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> annotationDependencies) {
    dependencies.add(configParser);
    dependencies.add(httpUtils);
  }

  @Override
  public ConfigService get() {
    // The argument order must match the ConfigService constructor: parser first, then the HTTP
    // helper.
    return new ConfigService(configParser.get(), httpUtils.get());
  }

}
