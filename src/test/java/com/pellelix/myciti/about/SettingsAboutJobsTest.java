/*
 * Tests for the settings and about screens, both reached through the drawer's minor items and then
 * driven by calling preference listeners or clicking views directly. Preferences are looked up
 * through the preference helper, which assumes the current fragment is a PreferenceFragmentCompat.
 * Effects are checked through Robolectric shadows: the latest dialog, toast, started activity,
 * clipboard and package manager. The billing client gets canned answers from setTestAnswers, and
 * the After method restores the unavailable answer so that one test's products and purchase do not
 * reach the next test.
 */
package com.pellelix.myciti.about;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.R;
import com.pellelix.myciti.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SettingsAboutJobsTest {

    @After
    public void billingAnswersUnpaidAgain() {
        // These are the answers the unpaid test expects: billing unavailable, no products and no
        // purchase.
        BillingClient.setTestAnswers(BillingClient.BillingResponse.BILLING_UNAVAILABLE,
                Collections.<SkuDetails>emptyList(), null, BillingClient.BillingResponse.OK);
    }

    static Preference preference(MainActivity activity, int keyId) {
        // findPreference returns null when the key is absent, and the cast throws if the current
        // screen is not a preference fragment.
        return ((PreferenceFragmentCompat) activity.getCurrentFragment()).findPreference(activity.getString(keyId));
    }

    @Test
    public void settingsResetHintsSwitchScanAnywhereAndOpenNfcSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A dismissed hint is stored before start so that the reset has something to undo. commit
        // writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("dismissible_info_box_dismissed_wmb_results", true).commit();
        MainActivity activity = TestApp.start().get();
        TestApp.drawer(activity).selectMinorItem(0);
        TestApp.settle();

        Preference reset = preference(activity, R.string.pref_key_reset_ftu);
        // The click listener is called directly, and the reset is confirmed with the positive
        // button of the alert dialog it opens.
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        // The hint's visibility is checked on a freshly inflated results layout, independent of
        // any screen currently shown.
        View results = LayoutInflater.from(activity).inflate(R.layout.fragment_wmb_results, null);
        assertEquals(View.VISIBLE, results.findViewById(R.id.ftu_hint_wmb_results).getVisibility());

        // Passing false to the change listener must leave the component named
        // MainActivityWithNfcScan disabled, so its state is read back from the package manager.
        preference(activity, R.string.pref_key_nfc_scan_anywhere).callChangeListener(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, "com.pellelix.myciti.MainActivityWithNfcScan")));

        // checkActivities(true) makes a start of an unresolvable intent fail, so opening the
        // system NFC settings must end in the screen's error toast.
        shadowOf(app).checkActivities(true);
        Preference nfc = preference(activity, R.string.pref_key_system_nfc_settings);
        nfc.getOnPreferenceClickListener().onPreferenceClick(nfc);
        assertEquals(activity.getString(R.string.error_nfc_settings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutSharesAndTipsUnpaidByDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = TestApp.start().get();
        TestApp.drawer(activity).selectMinorItem(1);
        TestApp.settle();
        View about = activity.getCurrentFragment().getView();

        about.findViewById(R.id.about_app_logo).performClick();
        // The logo click starts a chooser, and the share intent is carried in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_copy), share.getStringExtra(Intent.EXTRA_TEXT));

        about.findViewById(R.id.tip_inapp).performClick();
        // With the default unavailable billing answer, the in-app tip shows only a toast.
        assertEquals(activity.getString(R.string.about_tip_inapp_unavailable), ShadowToast.getTextOfLatestToast());

        // With activity checks on, the click must leave the address as the first clip item and
        // show a toast that is checked only by its ending.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.tip_bitcoin).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getString(R.string.about_tip_bitcoin_address), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("copied to clipboard"));
    }

    @Test
    public void aTipIsBoughtAndConsumedWhenBillingAnswers() throws Exception {
        // The long values rise with price (20000000 coffee, 50000000 beer, 100000000 lunch). The
        // dialog must list the products in that order, not in the order passed below, as the
        // asserts on positions 0 and 2 show.
        SkuDetails coffee = new SkuDetails("sponsor_zar20", "Coffee", "R20", "A coffee", 20000000L);
        SkuDetails lunch = new SkuDetails("sponsor_zar100", "Lunch", "R100", "A lunch", 100000000L);
        SkuDetails beer = new SkuDetails("sponsor_zar50", "Beer", "R50", "A beer", 50000000L);
        // Billing answers OK with the three products. The purchase it returns is for
        // sponsor_zar50, the beer at position 1 that is clicked below.
        BillingClient.setTestAnswers(BillingClient.BillingResponse.OK, Arrays.asList(lunch, coffee, beer),
                new Purchase("sponsor_zar50", "token-1"), BillingClient.BillingResponse.OK);
        MainActivity activity = TestApp.start().get();
        TestApp.drawer(activity).selectMinorItem(1);
        TestApp.settle();

        activity.getCurrentFragment().getView().findViewById(R.id.tip_inapp).performClick();
        TestApp.settle();
        android.support.v7.app.AlertDialog tips = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = tips.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Coffee", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
        assertEquals("Lunch", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.title)).getText().toString());

        // Clicking position 1 buys the beer. After settling, the thanks toast must be the latest
        // toast.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TestApp.settle();
        assertEquals(activity.getString(R.string.about_tip_thanks), ShadowToast.getTextOfLatestToast());
    }
}
