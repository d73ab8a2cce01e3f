package com.prilano.marketing.purchasing;

/**
 * A product as an in-app purchase store offers it, with the price the store shows for it.
 */
public class Product {

    public enum Type {
        SINGLE,
        SUBSCRIPTION
    }

    public final String id;

    // The price as the store formats it, e.g. "$1.99".
    public final String price;

    // Google only: the price in millionths of the currency unit, and the ISO 4217 currency code.
    public final String priceAmountMicros;
    public final String priceCurrencyCode;

    public final String description;

    public Product(String id, String price, String priceAmountMicros, String priceCurrencyCode, String description) {
        this.id = id;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.description = description;
    }
}
