/*
 * Shows a log screen for NFC host card emulation. When resumed on a device that reports HCE, it
 * listens for local log broadcasts, starts MyCitiHostApduService and enables reader mode; onPause
 * undoes the same three steps. Each discovered tag goes to an IsoDepTask on a new thread. That
 * task reports back through onResponse and onError. Both post appended lines to logView on the UI
 * thread. logView is package-visible so ApduLogReceiver can append broadcast entries to it
 * directly.
 */
package com.pellelix.myciti.hce;


import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.nfc.IsoDepTask;
import com.pellelix.myciti.nfc.host.MyCitiHostApduService;
import com.pellelix.myciti.util.HexUtils;
import com.pellelix.myciti.util.Logger;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class HceFragment extends MyCitiFragment implements NfcAdapter.ReaderCallback,
    IsoDepTask.IsoDepCallback {
    private NfcAdapter nfcAdapter;
    /**
     * A single receiver instance per fragment, so the unregister in onPause removes the same
     * object registered in onResume.
     */
    private BroadcastReceiver logReceiver = new ApduLogReceiver(this);
    TextView logView;

    public static HceFragment newInstance() {
        return new HceFragment();
    }

    /**
     * Returns false while the fragment is detached, which also keeps onPause and onResume from
     * touching services or NFC.
     */
    private boolean isHceSupported() {
        return getActivity() != null && getActivity().getPackageManager() != null &&
            getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getDefaultAdapter returns null on devices without NFC; the reader-mode calls below run
        // only after isHceSupported succeeds.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_hce, container, false);
        this.logView = fragmentView.findViewById(R.id.textViewLog);
        return fragmentView;
    }

    @Override
    protected int getScreenNameResId() {
        return R.string.analytics_screen_hce;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_screen_hce;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isHceSupported() && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logReceiver);
            getActivity().stopService(new Intent(getActivity(), MyCitiHostApduService.class));
            nfcAdapter.disableReaderMode(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHceSupported() && getActivity() != null) {
            // Only local broadcasts whose action string is exactly "action" reach the log
            // receiver.
            IntentFilter filter = new IntentFilter("action");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logReceiver, filter);
            getActivity().startService(new Intent(getActivity(), MyCitiHostApduService.class));
            // Polls only for NFC-A tags and skips the NDEF check, so a tag is handed to
            // onTagDiscovered without the platform first reading NDEF from it; the null argument
            // passes no extra reader options.
            nfcAdapter.enableReaderMode(getActivity(), this,
                    NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        }
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // Reader-mode callbacks arrive off the UI thread, so the log view is only touched through
        // runOnUiThread, and the tag exchange runs on its own thread.
        Logger.info("HceFragment", "Tag discovered: " + tag.toString());
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> logView.append(HexUtils.formatNow() + ": tag discovered: " + tag.toString() + "\n"));
        }

        // IsoDep.get returns null for a tag without ISO-DEP support; the value is passed on
        // unchanged.
        IsoDep isoDep = IsoDep.get(tag);
        IsoDepTask task = new IsoDepTask(isoDep, this);
        new Thread(task).start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already run, so logView is set; the notice replaces any text in the
        // layout.
        if (!isHceSupported()) {
            logView.setText("NFC Host Card Emulation mode not supported.");
        }
    }

    @Override
    public void onResponse(byte[] response) {
        // A response arriving after detach has no activity to post to and is dropped.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            // An empty response yields an empty hex string and adds no line.
            String message = HexUtils.toHex(response);
            if (!TextUtils.isEmpty(message)) {
                logView.append(HexUtils.formatNow() + ": " + message + "\n");
            }
        });
    }

    @Override
    public void onError(Exception ex) {
        // Error text goes through the same path and is logged as the hex of its bytes. An error
        // without a message is logged by its name.
        String message = ex.getMessage();
        onResponse((message != null ? message : ex.toString()).getBytes());
    }
}
