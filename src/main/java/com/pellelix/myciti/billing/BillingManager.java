/*
 * Wraps the billing client for tip purchases. The constructor connects at once, and the setup
 * result, consume results and successful purchase updates all go to the one BillingListener.
 * Callers query item details, launch the purchase flow from the stored activity and consume a
 * bought item by its token. They call prepareBilling to reconnect when the client is not ready,
 * and finish with destroy.
 */
package com.pellelix.myciti.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to the billing client for in-app tips and reports its answers to one listener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onBillingSetupFinished();

        void onConsumeFinished(String purchaseToken, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient billingClient;
    /**
     * Stays SERVICE_DISCONNECTED until the first setup callback stores the real answer.
     */
    private int billingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        startServiceConnection();
    }

    private void startServiceConnection() {
        billingClient.startConnection(responseCode -> {
            // Stored before the listener is told, so the listener can read it through
            // getBillingClientResponseCode.
            billingClientResponseCode = responseCode;
            listener.onBillingSetupFinished();
        });
    }

    /**
     * The answer of the last connection attempt; 0 is OK.
     */
    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void prepareBilling() {
        if (!billingClient.isReady()) {
            startServiceConnection();
        }
    }

    public void querySkuDetailsAsync(String itemType, List<String> skus, SkuDetailsResponseListener responseListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(itemType).build();
        billingClient.querySkuDetailsAsync(params, responseListener);
    }

    public void initiatePurchaseFlow(SkuDetails sku) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku).build());
    }

    public void consumeAsync(String purchaseToken) {
        // The client passes the code first and the token second; they are passed on swapped to
        // match onConsumeFinished.
        billingClient.consumeAsync(purchaseToken, (code, token) -> listener.onConsumeFinished(token, code));
    }

    public void destroy() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Failed updates and a null purchase list are dropped, so the listener hears only of
        // successful purchases.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        }
    }
}
