/*
 * Stand-in for the Play billing client (no store here). It answers unpaid: setup reports
 * BILLING_UNAVAILABLE, SKU queries come back empty, the purchase flow buys nothing. Only a test's
 * own call to setTestAnswers makes it answer otherwise.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponse() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    private static int testResponseCode = BillingResponse.BILLING_UNAVAILABLE;
    private static List<SkuDetails> testSkuDetails = Collections.emptyList();
    private static Purchase testPurchase;
    private static int testConsumeResult = BillingResponse.OK;

    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * For tests only: the answers of every client made after this call.
     */
    public static void setTestAnswers(int responseCode, List<SkuDetails> skuDetails, Purchase purchase, int consumeResult) {
        testResponseCode = responseCode;
        testSkuDetails = skuDetails;
        testPurchase = purchase;
        testConsumeResult = consumeResult;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // The listener is called at once on the caller's thread with the preset code, whereas the
        // real client binds to the Play service and answers later.
        ready = testResponseCode == BillingResponse.OK;
        listener.onBillingSetupFinished(testResponseCode);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        if (ready) {
            for (SkuDetails details : testSkuDetails) {
                if (params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        listener.onSkuDetailsResponse(ready ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE, found);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready || testPurchase == null || !testPurchase.getSku().equals(params.getSkuDetails().getSku())) {
            return BillingResponse.BILLING_UNAVAILABLE;
        }
        // The purchase reaches the listener before launchBillingFlow returns, with no purchase
        // screen shown, unlike the real client, where it arrives after the user completes the
        // flow.
        purchasesListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(testPurchase));
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        listener.onConsumeResponse(ready ? testConsumeResult : BillingResponse.BILLING_UNAVAILABLE, purchaseToken);
    }
}
