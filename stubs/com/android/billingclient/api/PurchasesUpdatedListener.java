/*
 * Stand-in for the Play billing client's PurchasesUpdatedListener (no store here).
 */
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, java.util.List<Purchase> purchases);
}
