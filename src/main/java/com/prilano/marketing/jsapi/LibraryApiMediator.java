/*
 * Mediator for the library page that registers eight injected services and reacts to the
 * "LibraryAPIReady" and "LibraryAPIActions" event types.
 */
package com.prilano.marketing.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class LibraryApiMediator extends JsApiMediator {
    @Inject AuthenticationApi _authenticationApi;
    @Inject LibraryApi _libraryApi;
    @Inject TransactionApi _transactionApi;
    @Inject DialogApi _dialogApi;
    @Inject DeviceApi _deviceApi;
    @Inject SettingsApi _settingsApi;
    @Inject ConfigurationApi _configurationApi;
    @Inject AnalyticsApi _analyticsApi;

    public LibraryApiMediator(WebView webView) {
        super(webView);
        // The fields are already injected by the parent constructor. This insertion order sets the
        // activation order, with settings last. Two services sharing a name would keep the later
        // one at the earlier position.
        _services.put(_authenticationApi.getName(), _authenticationApi);
        _services.put(_libraryApi.getName(), _libraryApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
        _services.put(_configurationApi.getName(), _configurationApi);
        _services.put(_analyticsApi.getName(), _analyticsApi);
        _services.put(_settingsApi.getName(), _settingsApi);
    }

    @Override
    protected String getJsApiReadyEventType() {
        return "LibraryAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType() {
        return "LibraryAPIActions";
    }
}
