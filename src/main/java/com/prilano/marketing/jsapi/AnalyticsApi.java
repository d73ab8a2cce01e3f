/*
 * Passes analytics requests from page JavaScript to the native TrackerService. call reads a method
 * name, an event object and that event's variables from the action data. It then sends purchase
 * start and purchase complete to trackFolioPurchaseExtra and custom events to trackCustom. For the
 * custom case, getCustomEventType turns the event name into a TrackEventType. getInitJson only
 * announces the service path, and the injected TrackerService is the only state the object holds.
 */
package com.prilano.marketing.jsapi;

import com.prilano.marketing.analytics.PurchaseType;
import com.prilano.marketing.analytics.TrackEventType;
import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object to allow interaction between what's happening in the javascript, and the native viewer
 */
@Singleton
public class AnalyticsApi extends JsApiService {

    // -------------------------------------------------------------------------
    // Data Members
    // -------------------------------------------------------------------------
    TrackerService _trackerService;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------
    @Inject
    AnalyticsApi(TrackerService trackerService) {
        // Every tracking call made by call goes through this one injected instance for the life of
        // the singleton.
        _trackerService = trackerService;
    }

    // -------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------
    @Override
    public String getName() {
        // This name is the only value getInitJson writes, under the path key.
        return "analyticsService";
    }

    @Override
    protected JSONObject getInitJson() {
        // Starts null so that a failed put returns null rather than a half-built object; on
        // success the result is just {"path":"analyticsService"}.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // These three lookups use throwing getters, so an action that lacks method, event or
            // event.variables, or has a non-object where an object is expected, jumps to the catch
            // and nothing is tracked.
            String action_method = action.data.getString("method");
            JSONObject action_event = action.data.getJSONObject("event");
            JSONObject event_variables = action_event.getJSONObject("variables");

            // Method names must match exactly, including case. Every variable below is read with
            // optString, which gives "" for an absent key, so missing variables reach the tracker
            // as empty strings instead of failing the call.
            if (action_method.equals("trackPurchaseStart")) {
                // Purchase start passes "" where purchase complete passes purchasePrice, so a
                // price sent with a start event is ignored; the two nulls and the other "" are
                // fixed in both purchase calls.
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_START,
                        PurchaseType.fromString(event_variables.optString("entitlementCategory")),
                        event_variables.optString("productId"),
                        "",
                        event_variables.optString("folioManifestId"),
                        "",
                        null,
                        null,
                        event_variables.optString("screenId"),
                        event_variables.optString("stackId"),
                        event_variables.optString("stackTitle"),
                        event_variables.optString("customVariable1"),
                        event_variables.optString("customVariable2"),
                        event_variables.optString("customVariable3"),
                        event_variables.optString("customVariable4"),
                        event_variables.optString("customVariable5"),
                        event_variables.optString("customVariable6"),
                        event_variables.optString("customVariable7"),
                        event_variables.optString("customVariable8"),
                        event_variables.optString("customVariable9"),
                        event_variables.optString("customVariable10"));
            }
            else if (action_method.equals("trackPurchaseComplete")) {
                // Same argument list as the start branch except for the event type and
                // purchasePrice; e.g. variables {"productId":"p1","purchasePrice":"1.99"} give
                // productId "p1", price "1.99" and "" for every other variable.
                _trackerService.trackFolioPurchaseExtra(TrackEventType.FOLIO_PURCHASE_COMPLETE,
                        PurchaseType.fromString(event_variables.optString("entitlementCategory")),
                        event_variables.optString("productId"),
                        "",
                        event_variables.optString("folioManifestId"),
                        event_variables.optString("purchasePrice"),
                        null,
                        null,
                        event_variables.optString("screenId"),
                        event_variables.optString("stackId"),
                        event_variables.optString("stackTitle"),
                        event_variables.optString("customVariable1"),
                        event_variables.optString("customVariable2"),
                        event_variables.optString("customVariable3"),
                        event_variables.optString("customVariable4"),
                        event_variables.optString("customVariable5"),
                        event_variables.optString("customVariable6"),
                        event_variables.optString("customVariable7"),
                        event_variables.optString("customVariable8"),
                        event_variables.optString("customVariable9"),
                        event_variables.optString("customVariable10"));
            }
            else if (action_method.equals("trackCustomEvent")) {
                // analyticsEvent is read from the event object itself, not from variables; when it
                // is absent, optString gives "", which maps to no type.
                TrackEventType type = this.getCustomEventType(action_event.optString("analyticsEvent"));

                // An unknown custom event name is dropped with no log entry, while an unknown
                // method logs a warning below.
                if (type != null) {
                    // Custom events carry no entitlement category and no fixed placeholder
                    // arguments; the other values come from variables in the same order as in the
                    // purchase calls.
                    _trackerService.trackCustom(type,
                            event_variables.optString("productId"),
                            event_variables.optString("folioManifestId"),
                            event_variables.optString("purchasePrice"),
                            event_variables.optString("screenId"),
                            event_variables.optString("stackId"),
                            event_variables.optString("stackTitle"),
                            event_variables.optString("customVariable1"),
                            event_variables.optString("customVariable2"),
                            event_variables.optString("customVariable3"),
                            event_variables.optString("customVariable4"),
                            event_variables.optString("customVariable5"),
                            event_variables.optString("customVariable6"),
                            event_variables.optString("customVariable7"),
                            event_variables.optString("customVariable8"),
                            event_variables.optString("customVariable9"),
                            event_variables.optString("customVariable10"));
                }
            }
            else {
                // Reached for any method other than the three exact names above, e.g.
                // "TrackPurchaseStart"; nothing is tracked.
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e) {
            // The exception is logged as a warning and swallowed, so a malformed action does not
            // propagate out of call.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    // -------------------------------------------------------------------------
    // Private Methods
    // -------------------------------------------------------------------------
    private TrackEventType getCustomEventType(String javascriptEvent) {
        // Maps the exact strings customEvent1 through customEvent10 to CUSTOM_EVENT1 through
        // CUSTOM_EVENT10; null, "", customEvent11 or CustomEvent1 leave type null.
        TrackEventType type = null;
        if (javascriptEvent != null) {
            if (javascriptEvent.equals("customEvent1")) {
                type = TrackEventType.CUSTOM_EVENT1;
            }
            else if (javascriptEvent.equals("customEvent2")) {
                type = TrackEventType.CUSTOM_EVENT2;
            }
            else if (javascriptEvent.equals("customEvent3")) {
                type = TrackEventType.CUSTOM_EVENT3;
            }
            else if (javascriptEvent.equals("customEvent4")) {
                type = TrackEventType.CUSTOM_EVENT4;
            }
            else if (javascriptEvent.equals("customEvent5")) {
                type = TrackEventType.CUSTOM_EVENT5;
            }
            else if (javascriptEvent.equals("customEvent6")) {
                type = TrackEventType.CUSTOM_EVENT6;
            }
            else if (javascriptEvent.equals("customEvent7")) {
                type = TrackEventType.CUSTOM_EVENT7;
            }
            else if (javascriptEvent.equals("customEvent8")) {
                type = TrackEventType.CUSTOM_EVENT8;
            }
            else if (javascriptEvent.equals("customEvent9")) {
                type = TrackEventType.CUSTOM_EVENT9;
            }
            else if (javascriptEvent.equals("customEvent10")) {
                type = TrackEventType.CUSTOM_EVENT10;
            }
        }

        // A null result makes call skip tracking.
        return type;
    }

}
