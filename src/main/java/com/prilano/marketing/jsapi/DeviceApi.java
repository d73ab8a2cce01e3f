/*
 * Reports device, purchasing and network facts to page JavaScript and pushes network changes as
 * they happen. getInitJson takes a snapshot from DeviceUtils, NetworkUtils and
 * PurchasingServiceFactory. onActivate adds a handler to the network-changed signal that sends
 * isOnline and networkType through sendUpdate, then returns the superclass result.
 */
package com.prilano.marketing.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.purchasing.PurchasingServiceFactory;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.NetworkType;
import com.prilano.marketing.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {

    // -------------------------------------------------------------------------
    // Data Members
    // -------------------------------------------------------------------------
    DeviceUtils _deviceUtils;
    NetworkUtils _networkUtils;
    PurchasingServiceFactory _purchasingServiceFactory;

    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    // -------------------------------------------------------------------------
    // Public
    // -------------------------------------------------------------------------
    @Inject DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
        _deviceUtils = deviceUtils;
        _networkUtils = networkUtils;
        _purchasingServiceFactory = purchasingServiceFactory;
    }

    @Override
    public String getName() {
        return "deviceService";
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();
            json.put("path", getName());
            update.put("deviceId", _deviceUtils.getDeviceId());
            update.put("os", "Android " + Build.VERSION.RELEASE);
            update.put("deviceName", _deviceUtils.getDeviceName());
            // Purchasing counts as enabled whenever the factory returns a non-null service.
            update.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
            update.put("isOnline", _networkUtils.isOnline());
            update.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // The visitor id key repeats the deviceId value.
            update.put("omnitureVisitorId", _deviceUtils.getDeviceId());
            json.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    public JSONObject onActivate() {
        _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
            @Override
            public void onDispatch(NetworkInfo networkInfo) {
                JSONObject update = new JSONObject();
                JSONObject json = new JSONObject();
                // A null NetworkInfo and a disconnected one both count as offline; a connected
                // network reports its own type with isOnline true, while null reports UNKNOWN with
                // false.
                boolean networkAvailable = networkInfo != null && networkInfo.isConnected();
                try {
                    update.put("networkType", networkAvailable ? NetworkType.getNetworkType(networkInfo).toString() : NetworkType.UNKNOWN.toString());
                    update.put("isOnline", networkAvailable);
                    json.put("update", update);
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }

                // sendUpdate runs even after a JSONException, with whatever the message held by
                // then; unlike the initial payload, this message has no path key.
                sendUpdate(json);
            }
        };
        // A new handler is created and added on each activation, and _networkChangeHandler keeps a
        // reference to the latest one.
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
        return super.onActivate();
    }

}
