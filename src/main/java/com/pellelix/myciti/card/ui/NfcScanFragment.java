/*
 * Drives the NFC card scan screen: it checks for NFC support, shows a matching prompt, and while
 * resumed routes tags of the listed technologies to its own activity through foreground dispatch.
 * A tag reaches onTagDiscovered either directly or through setPendingTag before the view exists.
 * onTagDiscovered shows a status view and starts at most one ReadNfcCardTask at a time, and
 * NfcScanCallback clears readTask when that read ends. onAttach builds the adapter, pending intent
 * and filters that toggleForegroundDispatch needs, so it must run before dispatch can be turned
 * on.
 */
package com.pellelix.myciti.card.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.nfc2.ReadNfcCardTask;
import com.pellelix.myciti.util.Logger;

public class NfcScanFragment extends MyCitiFragment {
    private ImageView logoView;
    private TextView promptView;
    private Button settingsButton;
    private View statusView;
    /**
     * Non-null while a card read is running; onTagDiscovered starts no second read until
     * NfcScanCallback sets this back to null on success, failure or cancel.
     */
    ReadNfcCardTask readTask;

    // A tag handed over before the view was created; it is read in onViewCreated().
    private Tag pendingTag;
    /**
     * Stays null when the device lacks the NFC feature or has no default adapter, and
     * toggleForegroundDispatch then does nothing.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;

    public static NfcScanFragment newInstance() {
        return new NfcScanFragment();
    }

    private boolean hasNfcFeature() {
        return getActivity() != null
            && getActivity().getPackageManager() != null
            && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    private boolean isNfcEnabled() {
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public void resetStatus() {
        setStatusVisible(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without NFC the dispatch fields below stay unset, and onResume shows the not-supported
        // prompt instead.
        if (!hasNfcFeature()) {
            return;
        }
        // FLAG_ACTIVITY_SINGLE_TOP lets a scanned tag be delivered to the running activity
        // instance instead of starting a new one.
        Intent intent = new Intent(activity, activity.getClass()).addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        intentFilters = new IntentFilter[]{
            new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
        };
        // With a single inner array, a tag must offer both IsoDep and NfcA to be dispatched.
        techLists = new String[][] {
            new String[] { IsoDep.class.getName(), NfcA.class.getName() }
        };
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_nfc_scan, container, false);
        statusView = view.findViewById(R.id.read_card_status);
        logoView = view.findViewById(R.id.imageViewNfcLogo);
        promptView = view.findViewById(R.id.textViewYourCardPlease);
        settingsButton = view.findViewById(R.id.buttonNfcSettings);
        settingsButton.setOnClickListener(new NfcSettingsClickListener(this));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        toggleForegroundDispatch(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three cases: no NFC hardware, NFC present but switched off (settings button shown), or
        // NFC ready, which is the only case that turns on foreground dispatch.
        if (!hasNfcFeature()) {
            logoView.setImageResource(R.drawable.no_nfc);
            promptView.setText(R.string.nfc_not_supported);
        } else if (!isNfcEnabled()) {
            logoView.setImageResource(R.drawable.no_nfc);
            promptView.setText(R.string.nfc_not_available);
            settingsButton.setVisibility(View.VISIBLE);
        } else {
            logoView.setImageResource(R.drawable.nfc_icon);
            promptView.setText(R.string.your_card_please);
            settingsButton.setVisibility(View.GONE);
            toggleForegroundDispatch(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tag stored by setPendingTag is read only now, because the status, logo and prompt
        // views exist from here on; clearing it stops a recreated view from reading it again.
        if (pendingTag != null) {
            onTagDiscovered(pendingTag);
            pendingTag = null;
        }
    }

    void setStatusVisible(boolean visible) {
        // Before onCreateView has run there are no views, so the call does nothing; otherwise the
        // status view and the logo with its prompt are shown in turn, never together.
        if (statusView == null) {
            return;
        }
        statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
        logoView.setVisibility(visible ? View.GONE : View.VISIBLE);
        promptView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    void toggleForegroundDispatch(boolean enable) {
        if (nfcAdapter == null || getActivity() == null) {
            // No NFC adapter, or not attached to an activity
            return;
        }

        if (!isResumed()) {
            // Not in resumed state yet? enableForegroundDispatch() will fail.
            // Prevent exceptions from being raised here.
            return;
        }

        if (enable) {
            Logger.debug("NfcScanFragment", "enabling foreground NFC dispatch");
            nfcAdapter.enableForegroundDispatch(getActivity(), pendingIntent, intentFilters,
                techLists);
        } else {
            Logger.debug("NfcScanFragment", "disabling foreground NFC dispatch");
            nfcAdapter.disableForegroundDispatch(getActivity());
        }
    }

    /**
     * Stores a tag discovered before the view exists; it is read once
     * onViewCreated() runs.
     */
    public void setPendingTag(Tag pendingTag) {
        this.pendingTag = pendingTag;
    }

    /* Initializes the flow for scanning the NFC tag. */
    public void onTagDiscovered(Tag tag) {
        // Shows the status even when a read is already running; the check below then keeps that
        // running read as the only one.
        setStatusVisible(true);
        if (readTask != null) {
            return;
        }
        setStatusVisible(true);
        readTask = new ReadNfcCardTask(getActivity(), tag, new NfcScanCallback(this));
        // The cast passes one null element to the varargs execute rather than a null array.
        readTask.execute((Void) null);
    }

    @Override
    protected int getScreenNameResId() {
        return R.string.analytics_screen_myciti_nfc_scan;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_screen_myciti_nfc_scan;
    }
}
