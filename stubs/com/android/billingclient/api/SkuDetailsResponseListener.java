/*
 * Stand-in for the Play billing client's SkuDetailsResponseListener (no store here).
 */
package com.android.billingclient.api;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, java.util.List<SkuDetails> skuDetailsList);
}
