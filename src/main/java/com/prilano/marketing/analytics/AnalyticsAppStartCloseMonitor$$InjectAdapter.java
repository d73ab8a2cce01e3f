/*
 * Supplies Dagger with AnalyticsAppStartCloseMonitor instances. attach must run first, since it
 * looks up the SharedPreferencesFactory binding that the other methods read. getDependencies
 * reports that binding as a member dependency. get builds the monitor with its no-argument
 * constructor and then fills its field through injectMembers.
 */
package com.prilano.marketing.analytics;

import com.prilano.marketing.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsAppStartCloseMonitor$$InjectAdapter extends Binding<AnalyticsAppStartCloseMonitor> implements MembersInjector<AnalyticsAppStartCloseMonitor>, Provider<AnalyticsAppStartCloseMonitor> {
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;

  public AnalyticsAppStartCloseMonitor$$InjectAdapter() {
    // The true flag marks this as a singleton binding, so the linker keeps one monitor. The second
    // key is used when only the fields are injected.
    super("com.prilano.marketing.analytics.AnalyticsAppStartCloseMonitor", "members/com.prilano.marketing.analytics.AnalyticsAppStartCloseMonitor", true, AnalyticsAppStartCloseMonitor.class);
  }

  @Override
  public void attach(Linker linker) {
    _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.prilano.marketing.utils.SharedPreferencesFactory", AnalyticsAppStartCloseMonitor.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_sharedPreferencesFactory);
  }

  @Override
  public AnalyticsAppStartCloseMonitor get() {
    AnalyticsAppStartCloseMonitor result = new AnalyticsAppStartCloseMonitor();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsAppStartCloseMonitor object) {
    object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
  }

}
