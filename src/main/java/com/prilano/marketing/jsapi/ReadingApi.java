/*
 * Singleton service named "readingService" that mirrors the folio open in the reader into the page
 * as "currentFolio". On first activation it creates its handler, hooks the current folio and
 * subscribes to the view model's folio-change signal. It then returns that folio's JSON. On a
 * change, hooks move from the old folio to the new one and a full update is sent.
 */
package com.prilano.marketing.jsapi;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.signal.ChangeSignalMessage;
import com.prilano.marketing.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the API for the reading module.  It provides updates of the
 * currently opened folio.
 *
 */
@Singleton
public class ReadingApi extends FolioApiService {

    private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged  = null;
    private FolioViewModel _folioViewModel;

    @Inject
    public ReadingApi(FolioViewModel folioViewModel) {
        super();
        _folioViewModel = folioViewModel;
    }

    @Override
    public String getName() {
        return "readingService";
    }

    @Override
    protected JSONObject getInitJson() {
        try {
            // Shape: {"path":"readingService","update":{"currentFolio":folio JSON}}.
            return getFolioUpdateJson(getCurrentFolio());
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            return null;
        }
    }

    @Override
    public JSONObject onActivate() {
        // Must run first because it creates the handler subscribed below.
        init();

        addFolioSignals(getCurrentFolio());

        _folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);
        return super.onActivate();
    }

    @Override
    protected void sendFolioUpdate(JSONObject update, Folio folio) throws JSONException {
        JSONObject folioUpdate = new JSONObject();
        folioUpdate.put("update", update);
        // The folio argument is not used; the path is always "readingService.currentFolio".
        sendUpdate(folioUpdate, "currentFolio");
    }

    @Override
    protected void init() {
        super.init();

        // Set handlers
        _currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>() {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> message) {
                onCurrentFolioChanged(message.getOldValue(), message.getNewValue());
            }
        };
    }

    /**
     * When the new value is null, the old folio is unhooked but no update is sent, so the page
     * keeps its last folio.
     */
    private void onCurrentFolioChanged(Folio oldValue, Folio newValue) {

        removeFolioSignals(oldValue);

        if (newValue != null) {
            addFolioSignals(newValue);

            try {
                // Sent with no sub-path, so it goes to "readingService", matching the "path"
                // already set inside the object.
                sendUpdate(getFolioUpdateJson(newValue));
            } catch(JSONException e) {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    }

    private JSONObject getFolioUpdateJson(Folio folio) throws JSONException {
        JSONObject readingFolio = new JSONObject();
        readingFolio.put("path", getName());
        JSONObject folioJsonUpdate = new JSONObject();
        folioJsonUpdate.put("currentFolio", getFolioJson(folio));
        readingFolio.put("update", folioJsonUpdate);
        return readingFolio;
    }

    private Folio getCurrentFolio() {
        return _folioViewModel.getCurrentFolio();
    }
}
