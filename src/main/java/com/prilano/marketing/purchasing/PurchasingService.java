package com.prilano.marketing.purchasing;

import java.util.List;

/**
 * An in-app purchase store, as the library sees it. Every call waits for the store's answer, so
 * none may run on the UI thread.
 */
public interface PurchasingService {

    public enum Response {
        OK,
        ITEM_ALREADY_OWNED,
        ITEM_UNAVAILABLE,
        BILLING_UNAVAILABLE,
        ERROR
    }

    /**
     * The store's answer to a purchase. The receipt is there only when the purchase completed.
     */
    public static class PurchaseResponse {
        public final Response response;
        public Receipt receipt;

        public PurchaseResponse(Response response, Receipt receipt) {
            this.response = response;
            this.receipt = receipt;
        }

        @Override
        public String toString() {
            return response.toString();
        }
    }

    /**
     * Buys a product, showing the store's purchase screen over the given activity.
     *
     * @param payload developer payload, handed back in the store's receipt where the store
     *                supports it
     */
    PurchaseResponse purchase(PurchasingActivity activity, String sku, String payload) throws InterruptedException;

    /**
     * @return the receipts of everything the user owns, or null if the store could not be asked
     */
    List<Receipt> getReceipts() throws InterruptedException;

    /**
     * @return the products the store offers for the given ids, or null if the store could not be
     * asked. Ids the store does not sell have no product.
     */
    List<Product> getProducts(List<String> skus) throws InterruptedException;
}
