/*
 * Acts as the "settingsService" endpoint of the JavaScript bridge. getInitJson() reports whether
 * analytics tracking is enabled. call() handles a single method, "displaySettingsDialog", by
 * opening SettingsActivity over the current activity. onActivate() subscribes to TrackerService's
 * enabled signal, so every later toggle is pushed to the page through sendUpdate().
 */
package com.prilano.marketing.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.settings.SettingsActivity;
import com.prilano.marketing.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService {

    /**
     * Source of the analytics enabled flag, both for the initial JSON and for the change signal.
     */
    private TrackerService _trackerService;
    private Signal.Handler<Boolean> _changeHandler = null;

    @Inject
    public SettingsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public String getName() {
        return "settingsService";
    }

    @Override
    protected JSONObject getInitJson() {
        // Builds {"path":"settingsService","update":{"analytics":{"update":{"isEnabled":<tracker
        // flag>,"isSupported":true}}}}; for example, with tracking off, isEnabled is false while
        // isSupported is still true.
        JSONObject json = null;
        try {
            json = new JSONObject();

            JSONObject update = new JSONObject();

            json.put("path", getName());

                JSONObject analytics = new JSONObject();

                JSONObject analyticsUpdate = new JSONObject();
                analyticsUpdate.put("isEnabled", _trackerService.getTrackerEnabled());
                analyticsUpdate.put("isSupported", true);

                analytics.put("update", analyticsUpdate);

            update.put("analytics", analytics);

            json.put("update", update);

        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // On a JSONException the method returns null rather than a partly built object, so
            // callers must handle a null init payload.
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        String methodName;
        try {
            // getString throws a JSONException when "method" is absent or null; that case lands in
            // the catch below and is only logged.
            methodName = action.data.getString("method");
            if (methodName.equals("displaySettingsDialog")) {
                // Any method name other than "displaySettingsDialog" is ignored apart from the
                // warning in the else branch.
                Activity activity = MainApplication.getCurrentActivity();
                Intent settingsIntent = new Intent(activity, SettingsActivity.class);
                // With REORDER_TO_FRONT, a SettingsActivity already in the task is brought forward
                // instead of a second copy being stacked; request code 0 is passed for the result.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(settingsIntent, 0);
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    @Override
    public JSONObject onActivate() {

        // The handler sends {"path":"settingsService","update":{"isEnabled":<value>}} via
        // sendUpdate under the "analytics" key, which mirrors the analytics.update part of the
        // init JSON.
        _changeHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean enabled) {
                JSONObject json = new JSONObject();
                JSONObject update = new JSONObject();

                try {

                    json.put("path", getName());
                    update.put("isEnabled", enabled);

                    json.put("update", update);
                    sendUpdate(json, "analytics");

                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }

            }
        };

        // The handler is attached to TrackerService's signal here rather than in the constructor,
        // so updates start only once the service is activated.
        _trackerService.getTrackerEnabledSignal().add(_changeHandler);

        // The subscription is made before the base activation runs, and the base result is
        // returned unchanged.
        return super.onActivate();
    }
}
