/*
 * Answers page JavaScript with fixed app identity values and with whether a given URL can be
 * opened on the device. getInitJson reports the application id, marketing version and viewer
 * version. call handles canOpenURL: it checks the URL through ExternalIntentHandler and sends the
 * result back tagged with the caller's callbackId. Unlike the other services here, the class is
 * not annotated @Singleton.
 */
package com.prilano.marketing.jsapi;

import android.net.Uri;

import com.google.common.base.Strings;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.ExternalIntentHandler;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService {
  // -------------------------------------------------------------------------
  // Data Members
  // -------------------------------------------------------------------------
  private DeviceUtils _deviceUtils;
  private ExternalIntentHandler _externalIntentHandler;
  
  // -------------------------------------------------------------------------
  // Public
  // -------------------------------------------------------------------------
  @Inject public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
    _deviceUtils = deviceUtils;
    _externalIntentHandler = externalIntentHandler;
  }

  @Override
  public String getName() {
    return "configurationService";
  }

  @Override
  protected JSONObject getInitJson() {
    JSONObject json = null;
    try {
      json = new JSONObject();
      JSONObject update = new JSONObject();
      json.put("path", getName());
      update.put("applicationID", _deviceUtils.getApplicationId());
      update.put("applicationVersion", _deviceUtils.getMarketingVersion());
      // The viewer version comes from a static on MainApplication, not from DeviceUtils.
      update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
      json.put("update", update);
    } catch (JSONException e) {
      DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
      json = null;
    }
    return json;
  }

  @Override
  protected void call(JsApiAction action) {
    try {
      String method = action.data.getString("method");
      if (method.equals("canOpenURL")) {
        // url and callbackId are both required; if either key is absent, getString throws and the
        // catch logs it without replying.
        String url = action.data.getString("url");
        String callbackId = action.data.getString("callbackId");
        // Empty values also get no reply, so the page hears nothing back in that case.
        if (!Strings.isNullOrEmpty(url) && !Strings.isNullOrEmpty(callbackId)) {
          JSONObject json = new JSONObject();
          JSONObject update = new JSONObject();
          update.put("callbackId", callbackId);
          update.put("urlCanBeOpened", canUrlBeOpened(url));
          // The reply has no path key; only callbackId ties it to the request, e.g.
          // {"update":{"callbackId":"c7","urlCanBeOpened":true}}.
          json.put("update", update);
          sendUpdate(json);
        }
      } else {
        DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
      }
    } catch (JSONException e) {
      DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
    }
  }
  
  // -------------------------------------------------------------------------
  // Private Methods
  // -------------------------------------------------------------------------
  private boolean canUrlBeOpened(String url) {
    // Any exception from Uri.parse or from the handler check is swallowed and reported as false.
    boolean canBeOpened = false;
    try {
      final Uri uri = Uri.parse(url);
      canBeOpened = _externalIntentHandler.canHandleUri(uri);
    } catch (Exception ignored) {}
    return canBeOpened;
  }
}
