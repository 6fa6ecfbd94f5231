/*
 * Receives local log broadcasts and appends one timestamped line per entry to the owning
 * fragment's log view. An entry that carries APDU bytes is shown as hex with its direction, in
 * place of any text message. An entry with neither text nor bytes is dropped.
 */
package com.pellelix.myciti.hce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pellelix.myciti.util.HexUtils;

/**
 * Appends broadcast log entries to the log view of the owning fragment.
 */
class ApduLogReceiver extends BroadcastReceiver {
    final HceFragment fragment;

    ApduLogReceiver(HceFragment target) {
        super();
        this.fragment = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing timestamp defaults to 0 and is still formatted.
        long timestamp = intent.getLongExtra("timestamp", 0);
        String message = intent.getStringExtra("message");
        byte[] apdu = intent.getByteArrayExtra("apdu");
        String direction = intent.getStringExtra("direction");
        if (apdu != null) {
            // Only "in" counts as incoming; any other or missing direction prints "out". The space
            // before "in" makes both labels three characters wide, as in "APDU  in: 00A4".
            message = "APDU " + ("in".equals(direction) ? " in" : "out") + ": " + HexUtils.toHex(apdu);
        }

        if (!TextUtils.isEmpty(message)) {
            fragment.logView.append(HexUtils.formatTimestamp(timestamp) + ": " + message + "\n");
        }
    }
}
