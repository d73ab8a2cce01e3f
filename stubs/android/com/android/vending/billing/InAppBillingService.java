package com.android.vending.billing;

import android.os.Bundle;

/**
 * Stand-in for the Google Play store's in-app billing connection (billing API 3), which is not
 * served here. It answers as a device without the store does: billing unavailable, so no purchase
 * completes and no receipt is returned. Tests may put a connection of their own in {@link #connection}.
 */
public class InAppBillingService {

    // The store's answer code for "billing unavailable".
    private static final int BILLING_UNAVAILABLE = 3;

    /** The connection the app talks to. */
    public static InAppBillingService connection = new InAppBillingService();

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        return unavailable();
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return unavailable();
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return unavailable();
    }

    private static Bundle unavailable() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return answer;
    }
}
