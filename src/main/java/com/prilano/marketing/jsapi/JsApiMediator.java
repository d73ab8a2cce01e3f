/*
 * Receives JSON events that the page's JavaScript passes to out(), handles them by event type, and
 * sends JSON back by loading a javascript: URL that calls input on the bridge object. The
 * BridgeInitialized event records the bridge's global name. The ready event records the API
 * version and id and activates every registered service. Their init payloads go out as one
 * "_initialize" call. Action events are routed by destination name, and services push changes back
 * through sendJsonUpdate as "_update" calls run on the UI thread.
 */
package com.prilano.marketing.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.utils.Version;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class is the center component of the JS API.  It routes commands from
 * the JavaScript runtime to the appropriate service, as well as sends updates
 * back to the javascript from model objects on this side of the API.
 *
 */
public class JsApiMediator {

    /**
     * Compared with the serialized message length in sendToBridge: 1024 * 1024 = 1,048,576
     * characters.
     */
    public static int MESSAGE_CHUNK_SIZE = 1024 * 1024;
    @Inject ThreadUtils _threadUtils;
    /**
     * Keyed by each service's getName(), which an action's destination must equal exactly.
     * Insertion order fixes the activation order and the order of the "_initialize" array.
     */
    protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();
    private String _bridgeLocation = null;
    private Version _apiVersion = null;
    private String _apiId = null;
    private Boolean _canSendPartialInput = null;
    private WebView _webView = null;

    /**
     * Injection is requested here, before any subclass constructor body runs, so
     * LibraryApiMediator can read its injected services right after super(webView).
     */
    public JsApiMediator(WebView webView) {
        _webView = webView;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * This annotation is required by the JavaScript interface.  It allows us to
     * call out(String) from the JS runtime.
     *
     * @param data a JSON object or array of JSON objects sent from the bridge
     */
    @JavascriptInterface
    public void out(String data) {
        // nextValue reads only the first JSON value. An array is a batch of events, an object is
        // one event, and any other value is ignored without logging.
        try {
            Object jsonValue = new JSONTokener(data).nextValue();

            if (jsonValue instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray)jsonValue;
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // A non-object element throws, so the catch stops the batch; elements already
                    // processed stay applied.
                    processJson(jsonArray.getJSONObject(i));
                }
            } else if (jsonValue instanceof JSONObject) {
                processJson((JSONObject)jsonValue);
            }

        }
        catch (JSONException e) {
            // JSONExceptions from processJson land here too, such as a missing "event", and are
            // logged as parse failures.
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", data);
        }
    }

    /**
     * Adds "path" to the caller's object in place and sends it as a one-element array, e.g.
     * [{"add":[...],"path":"libraryService.folioMap"}].
     */
    public void sendJsonUpdate(JSONObject update, String path) {
        try {
            update.put("path", path);
            JSONArray jsonMessages = new JSONArray();
            jsonMessages.put(update);
            sendToBridge(jsonMessages, "_update");
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    protected String getJsApiReadyEventType() {
        return "";
    }

    protected String getJsApiActionsEventType() {
        return "";
    }

    /**
     * A service returning null is left out. For example, eight services with one null result send
     * seven objects, and the array is sent even when empty.
     */
    private void initializeServices() {


        JSONArray initJsonArray = new JSONArray();
        for(JsApiService service : _services.values()) {
            JSONObject initJson = service.activate(this);
            if (initJson != null) {
                initJsonArray.put(initJson);
            }
        }
        sendToBridge(initJsonArray, "_initialize");
    }

    private void processJson(JSONObject json) throws JSONException{
        JSONObject jsonEvent = json.getJSONObject("event");
        String eventType = jsonEvent.getString("type");

        if (eventType.equals("BridgeInitialized")) {
            _bridgeLocation = jsonEvent.getString("bridgeLocation");
        } else if (eventType.equals(getJsApiReadyEventType())) {
            _apiVersion = Version.fromString(jsonEvent.getString("version"));
            _apiId = jsonEvent.getString("id");

            DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);
            // A repeated ready event re-activates all services. JsApiService runs onActivate only
            // on a service's first activation.
            initializeServices();
        } else if (eventType.equals(getJsApiActionsEventType())) {

            // Actions whose destination names no registered service are dropped without logging.
            JSONArray actions = jsonEvent.getJSONArray("actions");
            int length = actions.length();
            for (int i = 0; i < length; i++) {
                JsApiAction jsApiAction = new JsApiAction(actions.getJSONObject(i));
                if (_services.containsKey(jsApiAction.getDestination())) {
                    _services.get(jsApiAction.getDestination()).processAction(jsApiAction);
                }
            }
        }
    }

    /**
     * Computed on the first send and then cached, so a later ready event with another version does
     * not change it.
     */
    private boolean canSendPartialInput() {
        if (_canSendPartialInput == null) {
            _canSendPartialInput = (_apiVersion.compareTo(new Version(1, 0)) > 0);
        }

        return _canSendPartialInput;
    }

    private void sendToBridge(JSONArray json, final String method) {
        final String messageString = json.toString();

        if (canSendPartialInput() && (messageString.length() > MESSAGE_CHUNK_SIZE)) {
            // Oversized messages are still sent whole
        }

        // WebView calls must be made on the UI thread. Serialization already happened on the
        // caller's thread. With bridge "b" and method "_update", the call is
        // javascript:b.input([...],'_update').
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation, messageString, method));
            }
        });
    }

    public String getId() {
        return _apiId;
    }
}
