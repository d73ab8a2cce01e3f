/*
 * Dagger binding that creates HtmlLibraryFragment and fills its three @Inject fields. attach must
 * run first: it asks the Linker for one binding per field, keyed by the dependency's fully
 * qualified type name. Until then every binding field is null. injectMembers then copies each
 * binding's get() result into the fragment's package-visible fields, and get builds a fresh
 * fragment and injects it.
 */
package com.prilano.marketing;

import com.prilano.marketing.analytics.TrackerServiceUtils;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for the {@code com.prilano.marketing.HtmlLibraryFragment} class.
 */
public final class HtmlLibraryFragment$$InjectAdapter extends Binding<HtmlLibraryFragment> implements MembersInjector<HtmlLibraryFragment>, Provider<HtmlLibraryFragment> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<TrackerServiceUtils> _trackerServiceUtils;

  public HtmlLibraryFragment$$InjectAdapter() {
    // The first key is used to provide the fragment and the second to inject its members; false
    // marks the binding as not a singleton, so get returns a new fragment on every call.
    super("com.prilano.marketing.HtmlLibraryFragment", "members/com.prilano.marketing.HtmlLibraryFragment", false, HtmlLibraryFragment.class);
  }

  /**
   * Links to dependencies.
   */
  @Override public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prilano.marketing.utils.PreferencesService", HtmlLibraryFragment.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", HtmlLibraryFragment.class);
    _trackerServiceUtils = (Binding<TrackerServiceUtils>) linker.requestBinding("com.prilano.marketing.analytics.TrackerServiceUtils", HtmlLibraryFragment.class);
  }

  /**
   * Injects dependencies into the {@code HtmlLibraryFragment}'s
   * {@code @Inject} fields.
   */
  @Override public void injectMembers(HtmlLibraryFragment object) {
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._trackerServiceUtils = _trackerServiceUtils.get();
  }

  /**
   * All three field bindings are reported only as members-injection dependencies, because get uses
   * the no-argument constructor and needs nothing to build the object.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_trackerServiceUtils);
  }

  @Override public HtmlLibraryFragment get() {
    // The fragment's constructor already injects itself through the application graph, so
    // injectMembers assigns the same three fields a second time from these bindings.
    HtmlLibraryFragment result = new HtmlLibraryFragment();
    injectMembers(result);
    return result;
  }
}
