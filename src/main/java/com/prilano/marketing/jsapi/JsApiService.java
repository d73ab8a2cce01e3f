/*
 * Base for a named service that mediators activate. Only the first activation runs onActivate, and
 * later ones just rebuild the init JSON. Every activating mediator is remembered. Actions are
 * dispatched to the add or call hooks by their action string, and sendUpdate sends each update to
 * all remembered mediators.
 */
package com.prilano.marketing.jsapi;

import com.google.common.base.Strings;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public abstract class JsApiService {

    protected boolean _active = false;
    /**
     * Copy-on-write, so sendUpdate can iterate while a mediator is added; re-adding the same
     * mediator keeps one entry.
     */
    protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();

    public abstract String getName();

    public JSONObject onActivate() {
        return getInitJson();
    }

    public JSONObject activate(JsApiMediator mediator) {
        _mediators.add(mediator);
        if (!_active) {
            _active = true;
            return onActivate();
        }
        else {
            return getInitJson();
        }
    }

    public void processAction(JsApiAction action) {
        if (action.action.equals("add")) {
            add(action);
        }
        else if (action.action.equals("call")) {
            call(action);
        }
        else {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
        }
    }

    protected void add(JsApiAction action) {

    }

    protected void call(JsApiAction action) {

    }

    protected void sendUpdate(JSONObject update) {
        sendUpdate(update, null);
    }

    /**
     * Updates are dropped before activation. "libraryService" with "folioMap" gives
     * "libraryService.folioMap"; a null or empty path uses the name alone.
     */
    protected void sendUpdate(JSONObject update, String path) {
        if (_active) {
            String fullPath = getName();
            if (!Strings.isNullOrEmpty(path)) {
                fullPath += "." + path;
            }
            for (JsApiMediator mediator : _mediators) {
                mediator.sendJsonUpdate(update, fullPath);
            }
        }
    }

    protected abstract JSONObject getInitJson();
}
