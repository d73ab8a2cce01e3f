/*
 * Talks to Google Play billing through the shared static InAppBillingService connection. Each
 * store call returns a Bundle whose RESPONSE_CODE is checked before any data is read. purchase
 * asks for a buy intent and then blocks on PurchasingActivity.startPurchase until the store's
 * screen answers. getReceipts follows continuation tokens page by page, and getProducts queries in
 * batches. Failures go to the LoggingService as client events through logFailure, and store codes
 * are turned into Response values by toResponse.
 */
package com.prilano.marketing.purchasing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.google.common.collect.Lists;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.logging.LoggingService;
import com.prilano.marketing.logging.LoggingService.ClientEvent;
import com.prilano.marketing.logging.LoggingService.ClientEventUnderlyingReason;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play store, spoken to through its in-app billing connection (billing API 3). Only
 * single issues are sold here.
 */
public class GooglePurchasingService implements PurchasingService {

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    // The store takes at most this many ids in one product query.
    private static final int MAX_SKUS_PER_QUERY = 20;

    // The store's answer codes
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final LoggingService _loggingService;

    public GooglePurchasingService(LoggingService loggingService) {
        _loggingService = loggingService;
    }

    @Override
    public PurchaseResponse purchase(PurchasingActivity activity, String sku, String payload) throws InterruptedException {
        // One process-wide connection serves every call, so this method shares it with getReceipts
        // and getProducts.
        InAppBillingService store = InAppBillingService.connection;
        String packageName = activity.getPackageName();

        // Any code other than OK is treated as unsupported billing and reported as
        // BILLING_UNAVAILABLE, whatever the store's actual code was.
        if (store.isBillingSupported(API_VERSION, packageName, ITEM_TYPE) != RESULT_OK) {
            logFailure(ClientEvent.VIEWER_FOLIOPURCHASE_ERROR, ClientEventUnderlyingReason.BILLING_SERVICE_FAILURE);
            return new PurchaseResponse(Response.BILLING_UNAVAILABLE, null);
        }

        Bundle buyIntent = store.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE, payload);
        int code = buyIntent.getInt("RESPONSE_CODE");
        if (code != RESULT_OK) {
            DpsLog.w(DpsLogCategory.PURCHASING, "No purchase screen for %s, store answered %d", sku, code);
            logFailure(ClientEvent.VIEWER_FOLIOPURCHASE_ERROR, ClientEventUnderlyingReason.CANNOT_OPEN_PURCHASE_DIALOG);
            return new PurchaseResponse(toResponse(code), null);
        }

        // Blocks this thread until the activity's onActivityResult hands back the store's answer;
        // an interrupt ends the wait with InterruptedException.
        Intent answer = activity.startPurchase((PendingIntent) buyIntent.getParcelable("BUY_INTENT"));
        // An answer without a code counts as OK. The empty intent that startPurchase returns on a
        // failed or cancelled screen therefore reads as OK with no purchase data. It falls through
        // to the failure path, is logged as PURCHASE_FAILED and returns ERROR.
        code = answer.getIntExtra("RESPONSE_CODE", RESULT_OK);
        String purchaseData = answer.getStringExtra("INAPP_PURCHASE_DATA");
        if (code == RESULT_OK && purchaseData != null) {
            try {
                return new PurchaseResponse(Response.OK, new Receipt(purchaseData, answer.getStringExtra("INAPP_DATA_SIGNATURE")));
            } catch (JSONException e) {
                // A receipt that cannot be parsed falls through with code still OK, so toResponse
                // turns it into ERROR below.
                DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable receipt for %s");
            }
        }

        // A cancel by the user is not logged as a failure, but it still maps to ERROR, because
        // toResponse has no case for it.
        if (code != RESULT_USER_CANCELED) {
            logFailure(ClientEvent.VIEWER_FOLIOPURCHASE_ERROR, ClientEventUnderlyingReason.PURCHASE_FAILED);
        }
        return new PurchaseResponse(toResponse(code), null);
    }

    @Override
    public List<Receipt> getReceipts() {
        InAppBillingService store = InAppBillingService.connection;
        List<Receipt> receipts = new ArrayList<Receipt>();
        String continuationToken = null;

        // The store hands out the owned items page by page.
        do {
            // The first request passes a null token; later requests pass the token from the page
            // before.
            Bundle owned = store.getPurchases(API_VERSION, getPackageName(), ITEM_TYPE, continuationToken);
            if (owned.getInt("RESPONSE_CODE") != RESULT_OK) {
                logFailure(ClientEvent.VIEWER_RECEIPT_ERROR, ClientEventUnderlyingReason.CANNOT_CONTACT_STORE);
                return null;
            }

            List<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are read by the same index, so the receipt at position
            // i is paired with the signature at position i.
            for (int i = 0; i < purchaseData.size(); i++) {
                try {
                    receipts.add(new Receipt(purchaseData.get(i), signatures.get(i)));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.PURCHASING, e, "Skipping an unreadable receipt");
                }
            }
            // A missing token marks the last page and ends the loop. A failed page returns null
            // and drops the receipts gathered so far.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);

        return receipts;
    }

    @Override
    public List<Product> getProducts(List<String> skus) {
        InAppBillingService store = InAppBillingService.connection;
        List<Product> products = new ArrayList<Product>();

        // Guava splits the ids into consecutive slices; for example, 45 ids give queries of 20, 20
        // and 5. Any failed batch returns null, so products from earlier batches are lost.
        for (List<String> query : Lists.partition(skus, MAX_SKUS_PER_QUERY)) {
            Bundle skusBundle = new Bundle();
            skusBundle.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(query));
            Bundle details = store.getSkuDetails(API_VERSION, getPackageName(), ITEM_TYPE, skusBundle);
            if (details.getInt("RESPONSE_CODE") != RESULT_OK) {
                DpsLog.w(DpsLogCategory.PURCHASING, "No product details, store answered %d", details.getInt("RESPONSE_CODE"));
                return null;
            }

            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                try {
                    JSONObject product = new JSONObject(json);
                    // getString throws when productId is missing, which skips the product, while
                    // optString does not throw on the optional price and description fields.
                    products.add(new Product(product.getString("productId"), product.optString("price"),
                            product.optString("price_amount_micros"), product.optString("price_currency_code"),
                            product.optString("description")));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.PURCHASING, e, "Skipping unreadable product details");
                }
            }
        }
        return products;
    }

    /**
     * getReceipts and getProducts take no activity, so the package name comes from the application
     * context.
     */
    private static String getPackageName() {
        return MainApplication.getAppContext().getPackageName();
    }

    /**
     * Maps a store answer that brought no receipt; an OK without one counts as an error.
     */
    private static Response toResponse(int code) {
        // Code 1 (user cancelled) and any unknown code both land in the default branch.
        switch (code) {
            case RESULT_BILLING_UNAVAILABLE:
                return Response.BILLING_UNAVAILABLE;
            case RESULT_ITEM_UNAVAILABLE:
                return Response.ITEM_UNAVAILABLE;
            case RESULT_ITEM_ALREADY_OWNED:
                return Response.ITEM_ALREADY_OWNED;
            default:
                return Response.ERROR;
        }
    }

    /**
     * Builds one client-event log per failure and sends it at once.
     */
    private void logFailure(ClientEvent event, ClientEventUnderlyingReason reason) {
        _loggingService.createLogBuilder()
                .setClientEvent(event)
                .setClientEventUnderlyingReason(reason)
                .send();
    }
}
