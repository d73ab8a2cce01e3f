/*
 * Supplies Dagger's members injection for ReadingApiMediator. attach() looks up bindings for seven
 * jsapi services and for the JsApiMediator superclass. getDependencies() reports each of them as a
 * dependency. injectMembers() fills the seven fields and then hands the same object to the
 * superclass binding. attach() must run before injectMembers(), because the binding fields stay
 * null until it does.
 */
package com.prilano.marketing.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator> implements MembersInjector<ReadingApiMediator> {
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  private Binding<JsApiMediator> supertype;

  public ReadingApiMediator$$InjectAdapter() {
    // The null provide key and the missing Provider interface mean this binding can only fill an
    // existing instance and never constructs one; the members key is what other bindings request.
    super(null, "members/com.prilano.marketing.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
  }

  @Override public void attach(Linker linker) {
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.prilano.marketing.jsapi.TransactionApi", ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.prilano.marketing.jsapi.DialogApi", ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.prilano.marketing.jsapi.DeviceApi", ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.prilano.marketing.jsapi.ConfigurationApi", ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.prilano.marketing.jsapi.AnalyticsApi", ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding("com.prilano.marketing.jsapi.ReadingApi", ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("com.prilano.marketing.jsapi.FolioDataApi", ReadingApiMediator.class);
    // The "members/" key asks for the injector of JsApiMediator's own fields, so the superclass's
    // @Inject fields are filled by its own adapter rather than duplicated here.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.prilano.marketing.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependentBindings) {
    dependentBindings.add(_transactionApi);
    dependentBindings.add(_dialogApi);
    dependentBindings.add(_deviceApi);
    dependentBindings.add(_configurationApi);
    dependentBindings.add(_analyticsApi);
    dependentBindings.add(_readingApi);
    dependentBindings.add(_folioDataApi);
    dependentBindings.add(supertype);
  }

  @Override public void injectMembers(ReadingApiMediator object) {
    // Each get() returns whatever instance the linked binding supplies for that key, so scoping is
    // decided by those bindings and not here.
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    // Superclass members are injected after this class's fields; code in the superclass binding
    // can therefore already see these seven fields set.
    supertype.injectMembers(object);
  }
}
