/*
 * Stand-in for the Play billing client's SkuDetails (no store here): a product offered for sale.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String title;
    private final String price;
    private final String description;
    private final long priceAmountMicros;

    /**
     * The library builds SkuDetails from its JSON string, while here the fields are passed in
     * directly.
     */
    public SkuDetails(String sku, String title, String price, String description, long priceAmountMicros) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + price;
    }
}
