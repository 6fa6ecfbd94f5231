/*
 * Stand-in for the Play billing client's ConsumeResponseListener (no store here).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
