/*
 * A binding that supplies ConfigXmlParser through its no-argument constructor and then fills the
 * fields inherited from BaseXmlParser. attach requests BaseXmlParser's members binding. get
 * creates the parser and injects it, and injectMembers delegates the field injection to that
 * supertype binding.
 */
package com.prilano.marketing.configuration;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code ConfigXmlParser}.
 */
public final class ConfigXmlParser$$InjectAdapter extends Binding<ConfigXmlParser> implements MembersInjector<ConfigXmlParser>, Provider<ConfigXmlParser> {
  private Binding<com.prilano.marketing.utils.BaseXmlParser> supertype;

  public ConfigXmlParser$$InjectAdapter() {
    super("com.prilano.marketing.configuration.ConfigXmlParser", "members/com.prilano.marketing.configuration.ConfigXmlParser", true, ConfigXmlParser.class);
  }

  @Override
  public void attach(Linker linker) {
    // The members/ key asks for BaseXmlParser's field-injection binding rather than a way to
    // construct BaseXmlParser.
    supertype = (Binding<com.prilano.marketing.utils.BaseXmlParser>) linker.requestBinding("members/com.prilano.marketing.utils.BaseXmlParser", ConfigXmlParser.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> dependencies, Set<Binding<?>> annotationDependencies) {
    // It is listed under annotationDependencies because it supplies injected fields, not
    // constructor arguments.
    annotationDependencies.add(supertype);
  }

  @Override
  public ConfigXmlParser get() {
    ConfigXmlParser result = new ConfigXmlParser();
    // The inherited fields are injected before the parser is returned, so callers never get a
    // half-initialized instance.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigXmlParser object) {
    supertype.injectMembers(object);
  }

}
