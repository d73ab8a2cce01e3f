/*
 * Exposes seven jsapi services to a WebView through the JsApiMediator base class. The constructor
 * registers each service in _services under the name that service reports from getName(). The two
 * overrides give the event type strings the base class uses for its ready and actions events.
 */
package com.prilano.marketing.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class ReadingApiMediator extends JsApiMediator
{
    @Inject
    ReadingApi _readingApi;
    @Inject
    TransactionApi _transactionApi;
    @Inject
    DialogApi _dialogApi;
    @Inject
    DeviceApi _deviceApi;
    @Inject
    ConfigurationApi _configurationApi;
    @Inject
    AnalyticsApi _analyticsApi;
    @Inject
    FolioDataApi _folioDataApi;

    public ReadingApiMediator(WebView webView)
    {
        super(webView);

        // Each service is keyed by its own getName() value, so the lookup key is set by the
        // service class itself, for example "settingsService" for SettingsApi.
        _services.put(_readingApi.getName(), _readingApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
        _services.put(_configurationApi.getName(), _configurationApi);
        _services.put(_analyticsApi.getName(), _analyticsApi);
        _services.put(_folioDataApi.getName(), _folioDataApi);
    }

    @Override
    protected String getJsApiReadyEventType()
    {
        // The "ReadingAPI" prefix on both event types ties them to this mediator, as distinct from
        // those of other JsApiMediator subclasses.
        return "ReadingAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType()
    {
        return "ReadingAPIActions";
    }

}
