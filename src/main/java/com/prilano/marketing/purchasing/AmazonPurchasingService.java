/*
 * Adapts the Appstore's purchasing manager to PurchasingService by passing each purchase, receipt
 * request and product request to the manager. Each call checks that the manager is available
 * first; when it isn't, purchase answers BILLING_UNAVAILABLE and the two queries answer null. A
 * purchase that comes back without a receipt counts as ERROR.
 */
package com.prilano.marketing.purchasing;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

import java.util.List;

/**
 * The Amazon Appstore, which sells single issues and subscriptions. Its purchase screen is its
 * own, so the activity is not needed.
 */
public class AmazonPurchasingService implements PurchasingService {

    private final AmazonPurchasingManager _manager;

    public AmazonPurchasingService(AmazonPurchasingManager manager) {
        _manager = manager;
    }

    @Override
    public PurchaseResponse purchase(PurchasingActivity activity, String sku, String payload) {
        if (!_manager.isAvailable()) {
            DpsLog.w(DpsLogCategory.PURCHASING, "The Appstore is not available");
            return new PurchaseResponse(Response.BILLING_UNAVAILABLE, null);
        }
        Receipt receipt = _manager.purchase(sku);
        if (receipt == null) {
            DpsLog.w(DpsLogCategory.PURCHASING, "Nothing bought for %s", sku);
            return new PurchaseResponse(Response.ERROR, null);
        }
        return new PurchaseResponse(Response.OK, receipt);
    }

    @Override
    public List<Receipt> getReceipts() {
        // A null result here is the interface's "store could not be asked" answer; callers must
        // tell it apart from an empty list.
        return _manager.isAvailable() ? _manager.getReceipts() : null;
    }

    @Override
    public List<Product> getProducts(List<String> skus) {
        return _manager.isAvailable() ? _manager.getProducts(skus) : null;
    }
}
