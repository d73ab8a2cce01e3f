package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon Appstore's purchasing service, which is not served here. It answers as a
 * device without the Appstore does: no user, no items, no purchase completes and no receipt is
 * returned. Tests may put a store of their own in {@link #store}.
 */
public class PurchasingManager {

    /** The store the app talks to. */
    public static PurchasingManager store = new PurchasingManager();

    public String getUserId() {
        return null;
    }

    public Map<String, Item> getItemData(Set<String> skus) {
        return Collections.emptyMap();
    }

    /**
     * @return the receipt of the purchase, or null when nothing was bought
     */
    public Receipt purchase(String sku) {
        return null;
    }

    public Set<Receipt> getPurchaseUpdates() {
        return Collections.emptySet();
    }
}
