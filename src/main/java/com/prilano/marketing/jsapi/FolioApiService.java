/*
 * Shared base for bridge services that mirror Folio objects into JavaScript: it converts folio
 * properties into JSON values under the names the page expects and pushes incremental updates when
 * a folio changes. A subclass calls init to create the two signal handlers, then addFolioSignals
 * for each folio it exposes. Property changes flow through onFolioChanged and operation-set
 * changes through onFolioCurrentOperationsChanged, and both end in the subclass's sendFolioUpdate.
 * getFolioJson builds a full snapshot from the same getFolioJsonValue conversions, so one name
 * table and one converter serve both paths.
 */
package com.prilano.marketing.jsapi;

import com.google.common.base.Strings;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.operation.BaseFolioDownload;
import com.prilano.marketing.library.operation.FolioArchive;
import com.prilano.marketing.library.operation.FolioPurchase;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.OperationOwner;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.signal.Signal;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FolioApiService extends JsApiService {

    /**
     * A change to any of these native properties makes onFolioChanged recompute and send the
     * derived state code as well.
     */
    protected final static List<String> FOLIO_STATE_PROPERTIES = Arrays.asList("currentStateChangingOperation", "isInstalled", "canDownload", "canPurchase");
    /**
     * Keys are native folio property names, which getFolioJsonValue switches on; values are the
     * names used in the JSON sent to the page, e.g. magazineTitle goes out as title and isFree as
     * broker. The double-brace initializer builds an anonymous HashMap subclass, so the iteration
     * order in getFolioJson is not fixed.
     */
    protected final static Map<String, String> FOLIO_PROP_NAME_MAP = new HashMap<String, String>() {{
        put("id", "id");
        put("downloadSize", "downloadSize");
        put("magazineTitle", "title");
        put("canDownload", "isDownloadable");
        put("isViewable", "isViewable");
        put("canArchive", "isArchivable");
        put("canUpdate", "isUpdatable");
        put("productId", "productId");
        put("folioNumber", "folioNumber");
        put("date", "publicationDate");
        put("description", "folioDescription");
        put("price", "price");
        put("filter", "filter");
        put("targetDimensions", "targetDimensions");
        put("canPurchase", "isPurchasable");
        put("entitlementType", "entitlementType");
        put("hasSections", "hasSections");
        put("isFree", "broker");
        put("isCompatible", "isCompatible");
        put("state", "state");
        put("currentTransactions", "currentTransactions");
        put("isThirdPartyEntitled", "isThirdPartyEntitled"); // This value is tied to entitlementType
        put("storeDescription", "description");
    }};

    /**
     * Both handlers stay null until init runs; addFolioSignals and removeFolioSignals pass
     * whatever these fields hold at the time.
     */
    private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;
    private Signal.Handler<List<Operation<?>>> _folioCurrentOperationsChanged = null;

    /**
     * Must run before addFolioSignals. Running it again replaces the field values, so a later
     * removeFolioSignals would pass different objects from the ones that were added.
     */
    protected void init() {
        _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> obj) {
                onFolioChanged(obj);
            }
        };

        _folioCurrentOperationsChanged = new Signal.Handler<List<Operation<?>>>() {
            @Override
            public void onDispatch(List<Operation<?>> obj) {
                onFolioCurrentOperationsChanged(obj);
            }
        };
    }

    protected void onFolioChanged(List<PropertyChange<Folio>> changes) {
        try {
            JSONObject data = new JSONObject();
            Folio folio = null;
            boolean isStateChanged = false;

            for (PropertyChange<Folio> change : changes) {
                // The folio comes from the first change, and every later change in the batch is
                // converted against that same object.
                if (folio == null) {
                    folio = change.getChangedObject();
                }

                // Properties missing from the map, or whose converted value is null, are left out
                // of the update rather than sent as null.
                String reactPropName = FOLIO_PROP_NAME_MAP.get(change.getPropertyName());
                // For a date change the Date in getNewValue becomes epoch milliseconds; for
                // derived properties such as price or state the new value is ignored and
                // recomputed from the folio.
                Object value = getFolioJsonValue(folio, change.getPropertyName(), change.getNewValue());

                if (reactPropName != null && value != null) {
                    data.put(reactPropName, value);
                }

                isStateChanged = isStateChanged || FOLIO_STATE_PROPERTIES.contains(change.getPropertyName());

                if ("entitlementType".equals(change.getPropertyName())) {
                    // If entitlementType changes, isThirdPartyEntitled may change too
                    data.put("isThirdPartyEntitled", getFolioJsonValue(folio, "isThirdPartyEntitled", null));
                }
                // isFree feeds both the price text and the entitlement code when no explicit type
                // is set, so both are resent alongside broker.
                if ("isFree".equals(change.getPropertyName())) {
                    data.put("price", getFolioJsonValue(folio, "price", null));
                    data.put("entitlementType", getFolioJsonValue(folio, "entitlementType", null));
                }
            }

            // Example: a batch changing only isInstalled adds state 1000 for an installed folio
            // with no running operation; a null state, as during archiving, leaves the key out
            // because JSONObject.put with null removes it.
            if (isStateChanged) {
                data.put("state", getFolioState(folio));
            }

            // An empty change list leaves folio null, so nothing is sent.
            if (folio != null && data.length() > 0) {
                sendFolioUpdate(data, folio);
            }
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    protected void onFolioCurrentOperationsChanged(List<Operation<?>> operations) {
        // The owner of the first operation identifies the folio; an empty list or a non-Folio
        // owner sends nothing.
        if (operations.size() > 0) {
            OperationOwner owner = operations.get(0).getOwner();
            if (owner instanceof Folio) {
                Folio folio = (Folio)owner;
                JSONArray currentOperations = new JSONArray();
                // The whole current key set is sent, not only the added or removed operations, so
                // the page can replace its list outright.
                Set<String> currentOperationKeys = folio.getCurrentOperations().keySet();
                for (String key : currentOperationKeys) {
                    currentOperations.put(key);
                }

                JSONObject data = new JSONObject();

                try {
                    data.put("currentTransactions", currentOperations);
                    sendFolioUpdate(data, folio);
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        }
    }

    /**
     * The same handler is registered on both the add and remove signals of the operations
     * collection. A null folio is ignored.
     */
    protected void addFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().add(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().add(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().add(_folioCurrentOperationsChanged);
        }
    }

    /**
     * Mirrors addFolioSignals, passing the same handler fields to each remove call; a null folio
     * is ignored.
     */
    protected void removeFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().remove(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().remove(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().remove(_folioCurrentOperationsChanged);
        }
    }

    /**
     * Receives only the changed keys from the signal handlers; the subclass decides how and where
     * to deliver them.
     */
    protected abstract void sendFolioUpdate(JSONObject data, Folio folio) throws JSONException;

    /**
     * Every mapped property is converted with no supplied value, so each one reflects the folio's
     * current getters; keys whose value is null end up absent.
     */
    protected JSONObject getFolioJson(Folio folio) throws JSONException {
        JSONObject folioObj = new JSONObject();
        folioObj.put("type", "Folio");

        for (Map.Entry<String, String> entry : FOLIO_PROP_NAME_MAP.entrySet()) {
            Object value = getFolioJsonValue(folio, entry.getKey(), null);
            folioObj.put(entry.getValue(), value);
        }

        return folioObj;
    }


    /**
     * Returns one of two fixed store strings depending only on isFree; this is the value sent for
     * the isFree property.
     */
    protected String getFolioBroker(Folio folio) {
        return folio.isFree() ? "noChargeStore" : "appleStore";
    }

    /**
     * A running operation decides first: a download gives 201, a purchase 101, an archive null,
     * and any other operation leaves 0 and falls through. Otherwise the folio's flags are tried in
     * order, so an installed folio that could also be downloaded reports 1000, not 200.
     */
    protected Integer getFolioState(Folio folio) {
        Operation currentStateChangingOp = folio.getCurrentStateChangingOperation();
        Integer state = 0;
        if (currentStateChangingOp != null) {
            if (currentStateChangingOp instanceof BaseFolioDownload) {
                state = 201;
            } else if (currentStateChangingOp instanceof FolioPurchase) {
                state = 101;
            } else if (currentStateChangingOp instanceof FolioArchive) {
                return null; // No state for archiving
            }
        }

        if (state == 0) { // no state change
            if (folio.isInstalled()) {
                state = 1000;
            } else if (folio.canDownload()) {
                state = 200;
            } else if (folio.canPurchase()) {
                state = 100;
            } else {
                state = 50;
            }
        }

        return state;
    }

    /**
     * Maps the entitlement string by exact, case-sensitive match: free 1, receipt 2, subscription
     * 3, integrator 4, promotion 5. A null or empty string gives 1 only when the folio is free;
     * every other case, including unknown strings, gives 0.
     */
    protected int getFolioEntitlementType(Folio folio) {
        String entitlementType = folio.getEntitlementType();
        if (Strings.isNullOrEmpty(entitlementType)) {
            if (folio.isFree()) {
                return 1;
            }
        } else {
            if (entitlementType.equals("free")) {
                return 1;
            } else if (entitlementType.equals("receipt")) {
                return 2;
            } else if (entitlementType.equals("subscription")) {
                return 3;
            } else if (entitlementType.equals("integrator")) {
                return 4;
            } else if (entitlementType.equals("promotion")) {
                return 5;
            }
        }

        return 0;
    }

    /**
     * The free text is read from the application context's resources; other folios return getPrice
     * unchanged.
     */
    protected String getFolioPrice(Folio folio) {
        // Free folios get the translated free text instead of a price
        return folio.isFree() ? MainApplication.getAppContext().getResources().getString(R.string.folio_price_free) : folio.getPrice();
    }

    /**
     * Most properties use the supplied value when it is non-null and fall back to the folio
     * getter; date uses it only when it is a Date, while hasSections, isFree, price,
     * entitlementType, state, currentTransactions and isThirdPartyEntitled always compute their
     * own value. An unknown name returns null, which both callers treat as omit.
     */
    protected Object getFolioJsonValue(Folio folio, String folioProp, Object value) {
        if (folioProp.equals("id")) {
            if (value == null) value = folio.getId();
        } else if (folioProp.equals("downloadSize")) {
            if (value == null) value = folio.getDownloadSize();
        } else if (folioProp.equals("magazineTitle")) {
            if (value == null) value = folio.getMagazineTitle();
        } else if (folioProp.equals("canDownload")) {
            if (value == null) value = folio.canDownload();
        } else if (folioProp.equals("isViewable")) {
            if (value == null) value = folio.isViewable();
        } else if (folioProp.equals("canArchive")) {
            if (value == null) value = folio.canArchive();
        } else if (folioProp.equals("canUpdate")) {
            if (value == null) value = folio.canUpdate();
        } else if (folioProp.equals("canPurchase")) {
            if (value == null) value = folio.canPurchase();
        } else if (folioProp.equals("productId")) {
            if (value == null) value = folio.getProductId();
        } else if (folioProp.equals("folioNumber")) {
            if (value == null) value = folio.getFolioNumber();
        } else if (folioProp.equals("date")) {
            // A supplied Date becomes epoch milliseconds; anything else, including null, falls
            // back to the folio's own date, and a missing date gives null.
            if (value != null && value instanceof Date) {
                value = ((Date)value).getTime();
            } else {
                value = folio.getDate() != null ? folio.getDate().getTime() : null;
            }
        } else if (folioProp.equals("description")) {
            if (value == null) value = folio.getDescription();
        } else if (folioProp.equals("filter")) {
            if (value == null) value = folio.getFilter();
        } else if (folioProp.equals("targetDimensions")) {
            // Dimensions are sent in their toString form.
            if (value == null) value = folio.getTargetDimensions() == null ? null : folio.getTargetDimensions().toString();
        } else if (folioProp.equals("isCompatible")) {
            if (value == null) value = folio.isCompatible();
        } else if (folioProp.equals("hasSections")) {
            // Always false, whatever value was supplied.
            value = false;
        } else if (folioProp.equals("isFree")) {
            value = getFolioBroker(folio);
        } else if (folioProp.equals("price")) {
            value = getFolioPrice(folio);
        } else if (folioProp.equals("entitlementType")) {
            value = getFolioEntitlementType(folio);
        } else if (folioProp.equals("state")) {
            value = getFolioState(folio);
        } else if (folioProp.equals("currentTransactions")) {
            // Same key listing as onFolioCurrentOperationsChanged, built from the folio's current
            // operations.
            JSONArray currentOperations = new JSONArray();
            value = currentOperations;
            Set<String> currentOperationKeys = folio.getCurrentOperations().keySet();
            for (String key : currentOperationKeys) {
                currentOperations.put(key);
            }
        } else if (folioProp.equals("isThirdPartyEntitled")) {
            // True only for the exact string integrator, so a null entitlement type gives false.
            value = "integrator".equals(folio.getEntitlementType());
        } else if (folioProp.equals("storeDescription")) {
            if (value == null) value = folio.getStoreDescription();
        } else {
            value = null;
        }

        return value;
    }

}
