/*
 * Tests that the host emulation service answers from the stored APDU rows. command inserts one row
 * with a description, bytes, sort value, enabled flag and access mode. The test stores four rows,
 * registers a local receiver that logs every exchanged APDU with its direction, then sends the
 * same command several times.
 */
package com.pellelix.myciti.nfc.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.TestApp;
import com.pellelix.myciti.database.provider.apdu.ApduAccessMode;
import com.pellelix.myciti.database.provider.apdu.ApduValues;
import com.pellelix.myciti.util.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class MyCitiHostApduServiceTest {

    private static void command(String apdu, int sort, boolean enabled, ApduAccessMode mode) {
        new ApduValues().putDescription("c" + sort).putApdu(apdu).putSort(sort).putEnabled(enabled)
                .putAccessMode(mode).insert(RuntimeEnvironment.getApplication().getContentResolver());
    }

    @Test
    public void answersFromTheEnabledEmulationCommandsInSortOrder() throws Exception {
        // Of these four rows only the enabled HCE rows are used: the disabled row and the READ row
        // are skipped. The two used rows answer in sort order 0 then 1, whatever order they were
        // inserted in.
        command("6F029000", 1, true, ApduAccessMode.HCE);
        command("AAAA", 0, false, ApduAccessMode.HCE);
        command("01029000", 0, true, ApduAccessMode.HCE);
        command("BBBB", 0, true, ApduAccessMode.READ);
        final List<String> log = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each entry is the direction followed by the APDU in hex.
                log.add(intent.getStringExtra("direction") + " " + HexUtils.toHex(intent.getByteArrayExtra("apdu")));
            }
        }, new IntentFilter("action"));

        MyCitiHostApduService service = Robolectric.buildService(MyCitiHostApduService.class).create().get();
        byte[] select = HexUtils.toBytes("00A4040007A000000004101000");
        assertEquals("01029000", HexUtils.toHex(service.processCommandApdu(select, null)));
        assertEquals("6F029000", HexUtils.toHex(service.processCommandApdu(select, null)));
        // Once both stored replies have been used, the service answers 9000.
        assertEquals("9000", HexUtils.toHex(service.processCommandApdu(select, null)));
        service.onDeactivated(0);
        // Deactivation resets the service, so the first stored reply comes back.
        assertEquals("01029000", HexUtils.toHex(service.processCommandApdu(select, null)));

        TestApp.idle();
        assertEquals("in 00A4040007A000000004101000", log.get(0));
        assertEquals("out 01029000", log.get(1));
        // Entries alternate between in and out, so index 5 is the third reply: 0 in, 1 out
        // 01029000, 2 in, 3 out 6F029000, 4 in, 5 out 9000.
        assertEquals("out 9000", log.get(5));
    }
}
