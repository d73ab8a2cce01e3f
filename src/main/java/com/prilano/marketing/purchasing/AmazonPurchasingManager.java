package com.prilano.marketing.purchasing;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The app's link to the Amazon Appstore's purchasing service: asks it for the user, its items,
 * purchases and purchase updates, and turns its answers into the app's products and receipts.
 */
public class AmazonPurchasingManager {

    /**
     * The Appstore user the receipts belong to, asked each time: the user may sign out or change.
     */
    private String getUserId() {
        return PurchasingManager.store.getUserId();
    }

    /**
     * Whether the Appstore is there to sell: it knows the user whose receipts it hands out.
     */
    boolean isAvailable() {
        return getUserId() != null;
    }

    List<Product> getProducts(List<String> skus) {
        List<Product> products = new ArrayList<Product>();
        for (Item item : PurchasingManager.store.getItemData(new HashSet<String>(skus)).values()) {
            products.add(new Product(item.getSku(), item.getPrice(), null, null, item.getDescription()));
        }
        return products;
    }

    /**
     * @return the receipt of the purchase, or null when nothing was bought
     */
    Receipt purchase(String sku) {
        com.amazon.inapp.purchasing.Receipt receipt = PurchasingManager.store.purchase(sku);
        return receipt == null ? null : new Receipt(receipt, getUserId());
    }

    List<Receipt> getReceipts() {
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (com.amazon.inapp.purchasing.Receipt receipt : PurchasingManager.store.getPurchaseUpdates()) {
            receipts.add(new Receipt(receipt, getUserId()));
        }
        return receipts;
    }
}
