/*
 * Handles JavaScript bridge calls addressed to dialogService. getInitJson tells the page the path
 * to use, and call reads a method and a url from the action data. It then opens the url either in
 * the in-app browser activity, started from the current activity, or through
 * ExternalIntentHandler. A malformed request is only logged, not thrown back to the bridge.
 */
package com.prilano.marketing.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prilano.marketing.InAppBrowserActivity;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.utils.ExternalIntentHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DialogApi extends JsApiService {
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    public DialogApi(ExternalIntentHandler externalIntentHandler) {
        _externalIntentHandler = externalIntentHandler;
    }

    @Override
    public String getName() {
        return "dialogService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // On a JSONException the method returns null rather than a partial object.
            json = null;
        }

        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");
            // Both fields are read before dispatch, so a request without url fails with
            // JSONException and is logged even when its method is unsupported.
            String url = action.data.getString("url");

            if (method.equals("open")) {
                openUrl(url);
            } else if (method.equals("openExternal")) {
                _externalIntentHandler.handleUri(Uri.parse(url));
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private void openUrl(String url) {
        // Without a current activity there is nothing to start the browser from, so the request is
        // only logged.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (null != currentActivity) {
            Intent intent = new Intent(currentActivity, InAppBrowserActivity.class);
            intent.putExtra("url", url);
            // REORDER_TO_FRONT brings an already running InAppBrowserActivity forward instead of
            // stacking another one, and the new url travels in this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
