/*
 * Builds the About screen: it fills the static text, wires the share menu and social buttons, and
 * offers tips through in-app billing or cryptocurrency wallet links. Remote Config flags decide
 * which tip sections show. An in-app tip goes through BillingManager: launchInAppTip checks the
 * client, queries SKU details asynchronously, sorts them by price and shows a dialog. The chosen
 * item starts a purchase flow, and the listener callbacks onPurchasesUpdated and onConsumeFinished
 * report and consume it using the cached purchases and skuDetails lists. A crypto tip opens a
 * wallet through an ACTION_VIEW URI and reports back through onActivityResult, or copies the
 * address to the clipboard when no wallet is installed.
 */
package com.pellelix.myciti.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.billing.BillingManager;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.CrashReporting;
import com.pellelix.myciti.util.EmailIntents;
import com.pellelix.myciti.util.Logger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the listener for its own BillingManager, which is created in onCreate and destroyed in
 * onDestroy, so purchase callbacks arrive here between those two calls.
 */
public class AboutFragment extends MyCitiFragment implements BillingManager.BillingListener {

    /**
     * Request codes for startActivityForResult. onActivityResult handles only these two and passes
     * any other code to the superclass, so they must not clash with codes used elsewhere by the
     * host.
     */
    private static final int REQUEST_TIP_BITCOIN = 1337;

    private static final int REQUEST_TIP_DOGECOIN = 1338;

    /**
     * Assigned in onStart and attached to the share item in onCreateOptionsMenu, so the item only
     * gets a provider once onStart has run.
     */
    private ShareActionProvider shareActionProvider;

    private BillingManager billingManager;

    /**
     * Read in onCreate and shown whenever the billing client or the SKU query reports a non-zero
     * response code.
     */
    private String unavailableMessage;

    /**
     * These three buttons are looked up in onCreateView before setupSocialButtons, which
     * dereferences all of them.
     */
    private ImageButton googlePlusButton;

    private ImageButton twitterButton;

    private ImageButton emailButton;

    /**
     * Purchases from the latest onPurchasesUpdated call. Each call replaces the list rather than
     * merging, and onConsumeFinished searches it by token to recover the SKU.
     */
    private List<Purchase> purchases = new ArrayList<>();

    /**
     * SKU details from the latest successful query in launchInAppTip, used to look up prices for
     * analytics. It stays empty until the tip dialog has loaded once, and until then prices are
     * reported as 0.
     */
    private List<SkuDetails> skuDetails = new ArrayList<>();

    /**
     * Shows the tips container when either section is enabled, then shows or hides each section on
     * its own. For example, billing on with a non-empty SKU list and crypto off shows the
     * container and the in-app button but hides the crypto section.
     */
    private void setupTips(View rootView) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        boolean billingEnabled = remoteConfig.getBoolean("tips_billing_enabled") && !getTipSkus().isEmpty();
        boolean cryptoEnabled = remoteConfig.getBoolean("tips_crypto_enabled");
        boolean tipsVisible = billingEnabled || cryptoEnabled;
        Logger.debug("AboutFragment", "setTipsVisible: billingEnabled: %s, cryptoEnabled: %s", billingEnabled, cryptoEnabled);
        // With both sections off, the whole container is hidden and no click listeners are
        // attached.
        if (!tipsVisible) {
            rootView.findViewById(R.id.about_tips).setVisibility(View.GONE);
            return;
        }

        rootView.findViewById(R.id.about_tips).setVisibility(View.VISIBLE);

        if (!billingEnabled) {
            rootView.findViewById(R.id.tip_inapp).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tip_inapp).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tip_inapp).setOnClickListener(v -> {
                Analytics.sendEventFull("about", "Tip button", getString(R.string.about_tip_inapp), 1L);
                launchInAppTip();
            });
        }

        if (!cryptoEnabled) {
            rootView.findViewById(R.id.tip_section_crypto).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tip_section_crypto).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tip_bitcoin).setOnClickListener(v -> {
                Analytics.sendEventFull("about", "Tip button", getString(R.string.about_tip_bitcoin), 1L);
                launchBitcoinTip();
            });
            rootView.findViewById(R.id.tip_dogecoin).setOnClickListener(v -> {
                Analytics.sendEventFull("about", "Tip button", getString(R.string.about_tip_dogecoin), 1L);
                launchDogecoinTip();
            });
        }
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Builds a plain-text ACTION_SEND intent with subject and body from string resources. Both the
     * share menu provider and the logo's chooser use it.
     */
    private Intent createShareIntent() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_copy));
        return intent;
    }

    /**
     * Splits the comma-separated Remote Config value into SKU ids. Arrays.asList returns a
     * fixed-size list backed by the array, so callers must not add or remove entries.
     */
    private List<String> getTipSkus() {
        return Arrays.asList(FirebaseRemoteConfig.getInstance().getString("billing_sku_list").split(","));
    }

    private void setupSocialButtons() {
        googlePlusButton.setOnClickListener(new GooglePlusClickListener(this));
        twitterButton.setOnClickListener(new TwitterClickListener(this));
        emailButton.setOnClickListener(v -> {
            Analytics.sendEventFull("about", "Social button", "Email", 1L);
            EmailIntents.sendEmail(
                    getActivity(),
                    getString(R.string.about_social_email_address),
                    getString(R.string.about_social_email_subject),
                    getString(R.string.about_social_email_chooser_title)
            );
        });
    }

    /**
     * Builds a payment URI of the form scheme:address?label=...&message=.... Label and message are
     * URI-encoded so that spaces or ampersands in them don't break the query part.
     */
    private void launchBitcoinTip() {
        String address = getString(R.string.about_tip_bitcoin_address);
        String uri = String.format("bitcoin:%s?label=%s&message=%s",
                address, Uri.encode(getString(R.string.about_tip_label)),
                Uri.encode(getString(R.string.about_tip_message)));
        startCryptoPayment(uri, REQUEST_TIP_BITCOIN, address);
    }

    /**
     * Works like launchBitcoinTip, using the dogecoin scheme, address and request code.
     */
    private void launchDogecoinTip() {
        String address = getString(R.string.about_tip_dogecoin_address);
        String uri = String.format("dogecoin:%s?label=%s&message=%s",
                address, Uri.encode(getString(R.string.about_tip_label)),
                Uri.encode(getString(R.string.about_tip_message)));
        startCryptoPayment(uri, REQUEST_TIP_DOGECOIN, address);
    }

    /**
     * Runs in stages: guard checks, then prepareBilling, then an async SKU query whose callback
     * stores the sorted results and opens the dialog. Any failure stops the flow. A null manager
     * is only logged, while a non-zero client code also shows the unavailable toast.
     */
    private void launchInAppTip() {
        if (billingManager == null) {
            CrashReporting.logException(new RuntimeException("Billing Manager is null"));
            return;
        }

        // 0 is the billing client's OK response code
        if (billingManager.getBillingClientResponseCode() != 0) {
            Toast.makeText(getActivity(), unavailableMessage, Toast.LENGTH_LONG).show();
            CrashReporting.logException(new RuntimeException("BillingManager BillingClient response code not OK: "+ billingManager.getBillingClientResponseCode()));
            return;
        }

        billingManager.prepareBilling();

        List<String> skuList = getTipSkus();

        Logger.debug("AboutFragment", "SKU List: %s", skuList);

        // Queries in-app products. A code of 0 means success. Any other code shows the toast and
        // logs the failure without touching skuDetails.
        billingManager.querySkuDetailsAsync("inapp", skuList, (code, skus) -> {
            Logger.debug("AboutFragment", "Billing: querySkuDetailsAsync:: code: %s, count: %s", code, skus.size());
            if (code != 0) {
                Toast.makeText(getActivity(), unavailableMessage, Toast.LENGTH_LONG).show();
                CrashReporting.logException(new RuntimeException("Billing querySkuDetailsAsync failed: "+ code));
                return;
            }
            // Order by price, ascending.
            Collections.sort(skus, (o1, o2) -> Double.compare(o1.getPriceAmountMicros(), o2.getPriceAmountMicros()));

            // The cached list is sorted, so prices of 50,000,000 and 20,000,000 micros are listed
            // with the 20,000,000 item first. Later purchase callbacks use this cache to find each
            // SKU's price.
            this.skuDetails = skus;

            showTipDialog(skus);
        });
    }

    /**
     * Handles only the two crypto request codes. On RESULT_OK it reads an optional
     * transaction_hash extra, picks labels by request code, then logs, shows a toast and records
     * analytics. A cancel is logged and counted, and any other result code is logged as an error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!(requestCode == REQUEST_TIP_BITCOIN
                || requestCode == REQUEST_TIP_DOGECOIN)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // transactionHash starts empty for the case where the wallet returns no extras.
        // Bundle.getString can still give null when extras exist but lack that key.
        String tipType, tipSuccessMessage, transactionHash = "";

        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data != null ? data.getExtras() : null;
            if (extras != null) {
                transactionHash = extras.getString("transaction_hash");
            }

            switch (requestCode) {
                case REQUEST_TIP_DOGECOIN:
                    tipType = getString(R.string.about_tip_dogecoin);
                    tipSuccessMessage = getString(R.string.about_tip_success_dogecoin);
                    break;
                case REQUEST_TIP_BITCOIN:
                // The default branch can't be reached after the guard above, but it lets Java see
                // tipType and tipSuccessMessage as definitely assigned.
                default:
                    tipType = getString(R.string.about_tip_bitcoin);
                    tipSuccessMessage = getString(R.string.about_tip_success_bitcoin);
            }

            Logger.info("AboutFragment", "Successful %s tip! Hash: %s", tipType, transactionHash);

            Toast.makeText(getActivity(), tipSuccessMessage, Toast.LENGTH_LONG).show();

            Analytics.sendEventFull("about", "Tip complete", tipType, 1L);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Logger.debug("AboutFragment", "Cancelled tip");
            Analytics.sendEventFull("about", "Tip cancelled", "", 1L);
        } else {
            Logger.error("AboutFragment", "Unknown tip resultCode: %d", resultCode);
        }
    }

    /**
     * setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment. The
     * BillingManager created here, with this fragment as listener, is released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        billingManager = new BillingManager(getActivity(), this);
        unavailableMessage = getString(R.string.about_tip_inapp_unavailable);
    }

    /**
     * Adds the about menu only while the main drawer is closed. The share item gets whichever
     * provider onStart last created.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isMainActivityDrawerOpen()) {
            inflater.inflate(R.menu.about, menu);
            MenuItem shareMenuItem = menu.findItem(R.id.action_share);
            if (shareMenuItem != null) {
                MenuItemCompat.setActionProvider(shareMenuItem, shareActionProvider);
            }
        }
    }

    /**
     * Fills the text views, makes the logo open a share chooser, then sets up the tips and social
     * buttons against the inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        if (rootView == null) {
            // This shouldn't ever happen - just defensive programming
            return null;
        }

        ((TextView) rootView.findViewById(R.id.about_heading)).setText(getString(R.string.about_heading, getString(R.string.app_name)));
        ((TextView) rootView.findViewById(R.id.about_blurb)).setText(getString(R.string.about_blurb));
        ((TextView) rootView.findViewById(R.id.about_attribution)).setText(Html.fromHtml(getString(R.string.about_attribution)));
        ((TextView) rootView.findViewById(R.id.about_copyright)).setText(getString(R.string.about_copyright, "1.7.0"));
        // A logo click wraps the same share intent as the menu in a chooser, so the user always
        // picks the target.
        rootView.findViewById(R.id.about_app_logo).setOnClickListener(v -> {
            Analytics.sendEventFull("about", "Logo click", getString(R.string.app_name), 1L);
            startActivity(Intent.createChooser(createShareIntent(), getString(R.string.share_intent_chooser_title)));
        });

        setupTips(rootView);

        ((TextView) rootView.findViewById(R.id.about_complaints)).setMovementMethod(LinkMovementMethod.getInstance());

        // These must be assigned before setupSocialButtons below, which sets listeners on all
        // three.
        googlePlusButton = rootView.findViewById(R.id.social_google_plus);
        twitterButton = rootView.findViewById(R.id.social_twitter);
        emailButton = rootView.findViewById(R.id.social_email);

        setupSocialButtons();

        return rootView;
    }

    /**
     * Releases the billing manager that onCreate created; the two calls form a pair for each
     * fragment instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        billingManager.destroy();
    }

    /**
     * Builds a new provider on every start from the action bar's themed context and gives it the
     * share intent.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Attach a share intent to the share menu item
        shareActionProvider = new ShareActionProvider(getActionBarCompat().getThemedContext());
        shareActionProvider.setShareIntent(createShareIntent());

        // Returning false lets the provider go on and launch the chosen target. The listener only
        // records that target's component name, or an empty string when there is none.
        shareActionProvider.setOnShareTargetSelectedListener((provider, intent) -> {
            Analytics.sendEventFull("about", "Share", intent.getComponent() != null ? intent.getComponent().flattenToShortString() : "", 1L);
            return false;
        });
    }

    /**
     * Searches the last reported purchases by token and returns null when none matches, for
     * example after a later update has replaced the list.
     */
    private Purchase findPurchase(String purchaseToken) {
        for(Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Searches the cached query results by SKU id and returns null when the query never ran or
     * didn't include that SKU.
     */
    private SkuDetails findSkuDetails(String sku) {
        for (SkuDetails skuDetail : skuDetails) {
            if (skuDetail.getSku().equals(sku)) {
                return skuDetail;
            }
        }
        return null;
    }

    /**
     * Lists the SKUs through BillingItemAdapter. Tapping row which starts the purchase flow for
     * that item and logs its price in micros. The sponsor header is added to the dialog's title
     * panel once the dialog is shown, and the step is skipped if that panel isn't found.
     */
    private void showTipDialog(List<SkuDetails> availableSkus) {
        BillingItemAdapter adapter = new BillingItemAdapter(getActivity(), availableSkus);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.about_tip_dialog_title);
        builder.setAdapter(adapter, (dialog, which) -> {
            SkuDetails skuDetails = adapter.getItem(which);
            Analytics.sendEventFull("billing", "Purchase initiated", skuDetails.getSku(), skuDetails.getPriceAmountMicros());
            billingManager.initiatePurchaseFlow(skuDetails);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialogInterface -> {
            ViewGroup parent = alertDialog.findViewById(R.id.topPanel);

            if (parent != null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                parent.addView(inflater.inflate(R.layout.dialog_about_sponsor_inapp, parent, false));
            }
        });

        alertDialog.show();
    }

    /**
     * Opens a wallet for the URI and expects a result under requestCode. If no installed app
     * handles the URI, the ActivityNotFoundException is caught and the address is copied with a
     * toast instead, so onActivityResult is not called.
     */
    private void startCryptoPayment(String uri, int requestCode, String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No wallet app can handle the uri: copy the address instead
            Logger.warning("AboutFragment", "No suitable wallets found for uri: %s", uri);
            copyToClipboard("Address", address);
            Toast.makeText(getActivity(), address+" copied to clipboard", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A result of 0 means the consume succeeded, and the SKU and price are recovered from the
     * cached lists. An unknown token is reported as "Unknown: " plus the token with price 0. Known
     * purchases with uncached details also keep price 0. On failure it records the token in
     * analytics and the result code in the crash report.
     */
    @Override
    public void onConsumeFinished(String token, int result) {
        if (result == 0) {
            String purchaseProductId = "Unknown: "+ token;
            long purchasePrice = 0;

            Purchase purchase = findPurchase(token);
            if (purchase != null) {
                purchaseProductId = purchase.getSku();
                SkuDetails skuDetails = findSkuDetails(purchase.getSku());
                if (skuDetails != null) {
                    purchasePrice = skuDetails.getPriceAmountMicros();
                }
            }

            Analytics.sendEventFull("billing", "Purchase consumed", purchaseProductId, purchasePrice);
        } else {
            Analytics.sendEventFull("billing", "Purchase not consumed", token, 1L);
            Logger.warning("AboutFragment", "Consume purchase failed: "+ token);
            CrashReporting.logException(new RuntimeException("Consume purchase failed: "+ result));
        }
    }

    @Override
    public void onBillingSetupFinished() {
        // Not needed
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip labelled listLabel, replacing the
     * current primary clip.
     */
    private void copyToClipboard(String listLabel, String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(listLabel, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Stores the list for later token lookups. For each purchase it then logs analytics with the
     * price (0 when details aren't cached), asks the manager to consume it and shows a thank-you
     * toast. Consumption finishes later in onConsumeFinished.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        this.purchases = purchases;
        for (Purchase p : purchases) {
            SkuDetails item = findSkuDetails(p.getSku());
            Logger.debug("AboutFragment", "onPurchaseUpdate: %s of %s", p.toString(), item);

            long price = 0L;
            if (item != null) {
                price = item.getPriceAmountMicros();
            }
            Analytics.sendEventFull("billing", "Purchase completed", p.getSku(), price);

            // Consuming a purchase lets the same tip product be bought again.
            billingManager.consumeAsync(p.getPurchaseToken());

            Toast.makeText(getActivity(), R.string.about_tip_thanks, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Resource ids that MyCitiFragment uses for the analytics screen name and, below, the screen
     * title.
     */
    @Override
    protected int getScreenNameResId() {
        return R.string.analytics_screen_about;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_screen_about;
    }
}
