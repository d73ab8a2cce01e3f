/*
 * Gives page JavaScript the user's authentication state and entitlement token, and lets the page
 * ask for the sign-in screen. getInitJson and both change handlers build their payloads through
 * getUpdateJson. That method reads the token and user name only when the provider is also an
 * EntitlementService. onActivate adds handlers to the provider's signals before calling the
 * superclass, so later changes are pushed with sendUpdate. call acts only on displaySignIn.
 */
package com.prilano.marketing.jsapi;

import android.app.Activity;

import com.prilano.marketing.LibraryActivity;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {

    // -------------------------------------------------------------------------
    // Data Members
    // -------------------------------------------------------------------------
    private AuthenticationProvider _authenticationProvider;
    /**
     * Both handlers are null until onActivate creates them; the token handler stays null for
     * providers that are not an EntitlementService.
     */
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    private Signal.Handler<String> _tokenChangedHandler = null;

    @Inject AuthenticationApi(AuthenticationProvider authenticationProvider) {
        _authenticationProvider = authenticationProvider;
    }

    // -------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------
    @Override
    public String getName() {
        return "authenticationService";
    }

    @Override
    public JSONObject onActivate() {
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(final Boolean authenticated) {
                try {
                    // Pushed with no path; because authenticated is non-null, the update carries
                    // isUserAuthenticated, userName and token.
                    sendUpdate(getUpdateJson(null, authenticated));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        // Token changes can only be observed on an EntitlementService, so other providers push
        // authentication changes only.
        if (_authenticationProvider instanceof EntitlementService) {
            _tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(final String token) {
                    try {
                        // The dispatched token is not used; getTokenUpdateJson reads the token
                        // again from the provider and sends an update that holds only token.
                        sendUpdate(getTokenUpdateJson(null /*path*/));
                    } catch (JSONException e) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }

                }
            };
            ((EntitlementService) _authenticationProvider).getTokenChangedChangedSignal().add(_tokenChangedHandler);
        }

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            // Unlike the pushed updates, the initial payload carries this service's path and the
            // provider's current authentication state.
            json = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");
            // Any other method is ignored without a log entry.
            if (method.equals("displaySignIn")) {
                if (!_authenticationProvider.isAuthenticated()) {
                    // Only shown when not already authenticated.
                    final Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity instanceof LibraryActivity) {
                        // runOnUiThread makes showAuthentication run on the UI thread whatever
                        // thread call runs on; if the current activity is not a LibraryActivity,
                        // the request is dropped.
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((LibraryActivity) currentActivity).showAuthentication();
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    // -------------------------------------------------------------------------
    // Private Methods
    // -------------------------------------------------------------------------
    private JSONObject getTokenUpdateJson(final String path) throws JSONException {
        return getUpdateJson(path, null);
    }

    /**
     * Builds {"path":path,"update":{...}}; org.json removes a key put with a null value, so a null
     * path leaves no path key. Example: a provider that is not an EntitlementService, with
     * authenticated=true, gives update {"isUserAuthenticated":true,"userName":"","token":""}; with
     * authenticated=null it gives {"token":""}.
     */
    private JSONObject getUpdateJson(final String path, final Boolean authenticated) throws JSONException {
        String token = null;
        String userName = null;

        JSONObject json = new JSONObject();
        JSONObject update = new JSONObject();

        if (_authenticationProvider instanceof EntitlementService) {
            EntitlementService authentication = ((EntitlementService) _authenticationProvider);
            token = authentication.getToken();
            userName = authentication.getUserName();
        }

        json.put("path", path);
        if (authenticated != null) {
            update.put("isUserAuthenticated", authenticated);
            update.put("userName", userName == null ? "" : userName);
        }
        // token is written in every payload, as "" when there is none.
        update.put("token", token == null ? "" : token);
        json.put("update", update);

        return json;
    }
}
