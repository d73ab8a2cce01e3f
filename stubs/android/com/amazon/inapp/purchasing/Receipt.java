package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * Stand-in for the Amazon Appstore SDK's receipt, which is not served here: what the Appstore
 * hands back for an item the user owns.
 */
public class Receipt {

    public static class SubscriptionPeriod {
        private final Date _startDate;
        private final Date _endDate;

        public SubscriptionPeriod(Date startDate, Date endDate) {
            _startDate = startDate;
            _endDate = endDate;
        }

        public Date getStartDate() {
            return _startDate;
        }

        public Date getEndDate() {
            return _endDate;
        }
    }

    private final String _sku;
    private final Item.ItemType _itemType;
    private final String _purchaseToken;
    private final SubscriptionPeriod _subscriptionPeriod;

    public Receipt(String sku, Item.ItemType itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod) {
        _sku = sku;
        _itemType = itemType;
        _purchaseToken = purchaseToken;
        _subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return _sku;
    }

    public Item.ItemType getItemType() {
        return _itemType;
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return _subscriptionPeriod;
    }
}
