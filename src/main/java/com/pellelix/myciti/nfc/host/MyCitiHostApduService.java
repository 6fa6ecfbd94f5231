package com.pellelix.myciti.nfc.host;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pellelix.myciti.apdu.ApduCommands;
import com.pellelix.myciti.database.provider.apdu.ApduAccessMode;
import com.pellelix.myciti.database.provider.apdu.ApduColumns;
import com.pellelix.myciti.database.provider.apdu.ApduCursor;
import com.pellelix.myciti.database.provider.apdu.ApduQuery;
import com.pellelix.myciti.util.HexUtils;

/**
 * Emulates a card: each incoming APDU is answered with the next enabled emulation command in sort
 * order, and with 90 00 once none is left. Both directions go to the HCE screen's log.
 */
public class MyCitiHostApduService extends HostApduService {

    private int position;

    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        broadcast(new Intent("action").putExtra("apdu", apdu).putExtra("direction", "in"));

        byte[] response = ApduCommands.SW_9000;
        ApduCursor cursor = new ApduQuery().type(ApduAccessMode.HCE).and().enabled(true)
                .query(getContentResolver(), ApduColumns.PROJECTION, "sort ASC");
        if (cursor != null) {
            if (cursor.moveToPosition(position)) {
                response = HexUtils.toBytes(cursor.getApdu());
                position++;
            }
            cursor.close();
        }

        broadcast(new Intent("action").putExtra("apdu", response).putExtra("direction", "out"));
        return response;
    }

    @Override
    public void onDeactivated(int reason) {
        position = 0;
        broadcast(new Intent("action").putExtra("message", "deactivated (" + reason + ")"));
    }

    private void broadcast(Intent intent) {
        intent.putExtra("timestamp", System.currentTimeMillis());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
