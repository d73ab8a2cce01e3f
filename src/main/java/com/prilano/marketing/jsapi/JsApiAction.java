/*
 * Holds one bridge message's action, path and data; each is required, so a missing one throws
 * JSONException.
 */
package com.prilano.marketing.jsapi;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApiAction {
    private final static Pattern _pathPattern = Pattern.compile("\\.");
    public final String action;
    public final String path;
    public final JSONObject data;

    public JsApiAction(JSONObject action) throws JSONException {
        this.action = action.getString("action");
        this.path = action.getString("path");
        this.data = action.getJSONObject("data");
    }

    /**
     * Example: dialogService.open gives dialogService; a path without a dot is returned whole.
     */
    public String getDestination() {
        String results[] = _pathPattern.split(this.path);
        return results[0];
    }
}
