/*
 * Singleton service named "libraryService" that mirrors the library's folios into the page under
 * "folioMap". On first activation it creates handlers, subscribes to the map's add and remove
 * signals and hooks each existing folio. It then returns an init payload listing every folio. Add
 * and remove signals become "folioMap" updates with "add" or "remove" arrays. Per-folio changes go
 * to "folioMap['<id>']".
 */
package com.prilano.marketing.jsapi;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a JsApi Service that generates updates for the folio info in the library listing.
 *
 */
@Singleton
public class LibraryApi extends FolioApiService {

    /**
     * Created by init, which onActivate calls before subscribing them.
     */
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
    private Signal.Handler<List<Folio>> _folioAddedHandler = null;
    private LibraryModel _libraryModel = null;

    @Inject
    LibraryApi(LibraryModel libraryModel) {
        super();
        _libraryModel = libraryModel;
    }

    @Override
    public String getName() {
        return "libraryService";
    }

    @Override
    public JSONObject onActivate() {
        // Must run first because it creates the handlers subscribed below.
        init();

        SignalingMap<String, Folio> libraryFolios = _libraryModel.getFolios();
        // With no folio map, nothing is subscribed or hooked.
        if (libraryFolios != null) {
            libraryFolios.getAddSignal().add(_folioAddedHandler);
            libraryFolios.getRemoveSignal().add(_folioRemovedHandler);

            for (Folio libraryFolio : libraryFolios.values()) {
                addFolioSignals(libraryFolio);
            }
        }

        // The base onActivate returns getInitJson, so the payload is built after the subscriptions
        // are in place.
        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        try {
            JSONObject libraryJson = new JSONObject();
            // Shape: {"path":"libraryService","update":{"folioMap":[folio JSON, ...]}}. folioMap
            // is sent as an array, not keyed by id.
            libraryJson.put("path", getName());
            JSONObject libraryJsonUpdate = new JSONObject();
            JSONArray folios = new JSONArray();
            Map<String, Folio> clonedFolios = _libraryModel.getFolios().clone();

            if (clonedFolios != null) {
                for(Folio folio : clonedFolios.values()) {
                    folios.put(getFolioJson(folio));
                }
            }
            libraryJsonUpdate.put("folioMap", folios);
            libraryJson.put("update", libraryJsonUpdate);
            return libraryJson;
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // A null result makes the mediator leave this service out of "_initialize".
            return null;
        }
    }

    @Override
    protected void init() {
        super.init();

        _folioAddedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folio) {
                onFolioAdded(folio);
            }
        };

        _folioRemovedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folio) {
                onFolioRemoved(folio);
            }
        };
    }

    @Override
    protected void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException {
        JSONObject folioUpdate = new JSONObject();
        folioUpdate.put("update", update);
        // For folio id "abc", sendUpdate prefixes the name, giving path
        // "libraryService.folioMap['abc']".
        sendUpdate(folioUpdate, "folioMap['" + folio.getId() + "']");
    }

    private void sendFolioMapUpdate(JSONObject update) throws JSONException {
        sendUpdate(update, "folioMap");
    }

    /**
     * Each new folio is hooked before it is serialized. One signal sends one update, e.g.
     * {"add":[json1,json2]} at "libraryService.folioMap".
     */
    private void onFolioAdded(List<Folio> folios) {
        try{
            JSONObject update = new JSONObject();
            JSONArray folioList = new JSONArray();

            for(Folio folio : folios) {
                addFolioSignals(folio);
                folioList.put(getFolioJson(folio));
            }

            update.put("add", folioList);
            sendFolioMapUpdate(update);
        } catch(JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

    }

    /**
     * Removed folios are unhooked and sent by id only, e.g. {"remove":["abc"]}.
     */
    private void onFolioRemoved(List<Folio> folios) {
        try{
            JSONObject update = new JSONObject();
            JSONArray folioList = new JSONArray();

            for(Folio folio : folios) {
                removeFolioSignals(folio);
                folioList.put(folio.getId());
            }

            update.put("remove", folioList);
            sendFolioMapUpdate(update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

}
