/*
 * Tests for the command builder and the card emulation screen. Each builder page keeps its own
 * grid of stored commands. The helpers find the page whose menu is visible, fill and confirm the
 * add or edit dialog, and read descriptions back from the content provider in sort order, so each
 * step is checked both in the adapter and in storage. The emulation test stores an HCE command,
 * opens the emulation screen, then calls the host service directly and dispatches a tag to check
 * what the screen's log shows.
 */
package com.pellelix.myciti.builder.fragment;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.R;
import com.pellelix.myciti.TestApp;
import com.pellelix.myciti.card.CardRulesTest;
import com.pellelix.myciti.database.provider.apdu.ApduColumns;
import com.pellelix.myciti.database.provider.apdu.ApduCursor;
import com.pellelix.myciti.database.provider.apdu.ApduQuery;
import com.pellelix.myciti.hce.HceFragment;
import com.pellelix.myciti.nfc.host.MyCitiHostApduService;
import com.pellelix.myciti.util.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BuilderJobsTest {

    static BuilderFragment currentTab(MainActivity activity) {
        for (Fragment tab : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            // The pager keeps neighbouring pages alive as child fragments, so the visible page is
            // told apart by isMenuVisible. null means no builder page is current.
            if (tab instanceof BuilderFragment && tab.isMenuVisible()) {
                return (BuilderFragment) tab;
            }
        }
        return null;
    }

    static void fillDialog(String description, String apdu) throws Exception {
        // Settles first so that the dialog opened by the menu or item click exists and
        // getLatestDialog returns it. The enabled box is always ticked, and settling after the
        // positive click lets the save reach the grid.
        TestApp.settle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.description)).setText(description);
        ((EditText) dialog.findViewById(R.id.apdu)).setText(apdu);
        ((CheckBox) dialog.findViewById(R.id.enabled)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
    }

    static List<String> stored(ApduQuery query) {
        // Descriptions are copied out in the order of the sort column, and the cursor is closed
        // before returning.
        ApduCursor cursor = query.query(RuntimeEnvironment.getApplication().getContentResolver(), ApduColumns.PROJECTION, "sort ASC");
        List<String> descriptions = new ArrayList<>();
        while (cursor.moveToNext()) {
            descriptions.add(cursor.getDescription());
        }
        cursor.close();
        return descriptions;
    }

    static void touch(BuilderFragment tab, int action) {
        // Feeds a one-off touch at point (1, 1) straight to the grid, using the current uptime as
        // both the down time and the event time.
        long now = SystemClock.uptimeMillis();
        tab.gridView.onTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void commandsCanBeAddedEditedReorderedAndReset() throws Exception {
        MainActivity activity = TestApp.start().get();
        // Drawer item 5 is the builder. Its first page holds the read commands, as the READ query
        // below confirms.
        TestApp.drawer(activity).selectItem(5);
        TestApp.settle();

        shadowOf(activity).clickMenuItem(R.id.action_add);
        fillDialog("Select", "00A4040007A000000004101000");
        shadowOf(activity).clickMenuItem(R.id.action_add);
        // An empty description is accepted. The edit further down gives this second command its
        // name.
        fillDialog("", "00B2010C00");
        BuilderFragment read = currentTab(activity);
        assertEquals(2, read.adapter.getCount());

        ((ViewPager) activity.getCurrentFragment().getView().findViewById(R.id.pager)).setCurrentItem(1, false);
        TestApp.settle();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        fillDialog("Answer", "6F009000");
        // Page 1 has its own list, so after one add it holds exactly one command.
        assertEquals(1, currentTab(activity).adapter.getCount());
        ((ViewPager) activity.getCurrentFragment().getView().findViewById(R.id.pager)).setCurrentItem(0, false);
        TestApp.settle();

        // Clicking item 1 reopens the dialog for that command, and the resubmitted values replace
        // its description at the same position.
        read.gridView.performItemClick(read.gridView.getAdapter().getView(1, null, read.gridView), 1, 1);
        fillDialog("Read record", "00B2010C00");
        assertEquals("Read record", ((TextView) read.gridView.getAdapter().getView(1, null, read.gridView)
                .findViewById(R.id.description)).getText().toString());

        // The long click starts a drag, reorderItems moves position 1 to 0 in the adapter, and the
        // ACTION_UP touch ends the drag. The stored sort order must then list Read record before
        // Select.
        read.gridView.getOnItemLongClickListener().onItemLongClick(read.gridView, null, 1, 1);
        read.adapter.reorderItems(1, 0);
        touch(read, MotionEvent.ACTION_UP);
        TestApp.settle();
        List<String> order = stored(new ApduQuery().type(com.pellelix.myciti.database.provider.apdu.ApduAccessMode.READ));
        assertEquals("Read record", order.get(0));
        assertEquals("Select", order.get(1));

        // Reset must leave nothing stored in any mode, since the query without a type is empty,
        // and it must also empty the visible grid.
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        TestApp.settle();
        assertTrue(stored(new ApduQuery()).isEmpty());
        assertEquals(0, read.adapter.getCount());
    }

    @Test
    public void emulationScreenLogsWhatTheServiceAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both NFC features and an enabled adapter are set before start. One enabled HCE command
        // is stored beforehand so the service has an answer to give.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        new com.pellelix.myciti.database.provider.apdu.ApduValues().putDescription("Answer").putApdu("6F009000")
                .putSort(0).putEnabled(true).putAccessMode(com.pellelix.myciti.database.provider.apdu.ApduAccessMode.HCE)
                .insert(app.getContentResolver());
        MainActivity activity = TestApp.start().get();
        // Opening the emulation screen must start the host service and put the adapter into reader
        // mode, which the shadows report.
        TestApp.drawer(activity).selectItem(6);
        TestApp.settle();
        assertTrue(activity.getCurrentFragment() instanceof HceFragment);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyCitiHostApduService.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(app)).isInReaderMode());

        // A separate service instance is built and fed a command directly. It answers with the
        // stored HCE command, and after settling the screen's log shows both directions.
        MyCitiHostApduService service = Robolectric.buildService(MyCitiHostApduService.class).create().get();
        assertEquals("6F009000", HexUtils.toHex(service.processCommandApdu(HexUtils.toBytes("00A4040007A000000004101000"), null)));
        TestApp.settle();
        String log = ((TextView) activity.getCurrentFragment().getView().findViewById(R.id.textViewLog)).getText().toString();
        assertTrue(log, log.contains("APDU  in: 00A4040007A000000004101000"));
        assertTrue(log, log.contains("APDU out: 6F009000"));

        // A tag in front of the reader whose exchange fails with an error without a message: the
        // error is logged by its name.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(CardRulesTest.isoDepTag(HexUtils.toBytes("04112233445566")));
        TextView logView = (TextView) activity.getCurrentFragment().getView().findViewById(R.id.textViewLog);
        // The tag exchange finishes on another thread, so the log is polled. The expected text is
        // the hex of the exception's class name, which is how the log shows an error that has no
        // message.
        TestApp.waitUntil(() -> logView.getText().toString().contains(HexUtils.toHex("java.io.IOException".getBytes())));
    }
}
