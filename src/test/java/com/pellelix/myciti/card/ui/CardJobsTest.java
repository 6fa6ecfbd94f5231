/*
 * Tests for the card screens, with helpers that ShellTest also uses. The card list is a grid,
 * openCard clicks every entry with the given name and then settles, and the trip rows of an opened
 * card are read by position. The single test takes the demo card through showing its details,
 * renaming, naming an unknown stop from a search, clearing that name and deleting the card. Along
 * the way it checks the stored stop name and the grid's count.
 */
package com.pellelix.myciti.card.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.R;
import com.pellelix.myciti.TestApp;
import com.pellelix.myciti.data.json.CardJsonImporter;
import com.pellelix.myciti.util.NavigationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CardJobsTest {

    static GridView cardGrid(MainActivity activity) {
        return (GridView) activity.getCurrentFragment().getView().findViewById(android.R.id.list);
    }

    static String cardName(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.card_name)).getText().toString();
    }

    public static void openCard(MainActivity activity, String name) throws Exception {
        GridView grid = cardGrid(activity);
        // Every matching position is clicked. An unknown name clicks nothing and only settles.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(cardName(grid, i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        TestApp.settle();
    }

    static ViewGroup trips(MainActivity activity) {
        return (ViewGroup) activity.getCurrentFragment().getView().findViewById(R.id.card_trips);
    }

    static String tripTo(MainActivity activity, int row) {
        // Rows are the direct children of the trips container, so row indexes count its child
        // views.
        return ((TextView) trips(activity).getChildAt(row).findViewById(R.id.trip_to)).getText().toString();
    }

    @Test
    public void cardsCanBeReadRenamedGivenStopNamesAndDeleted() throws Exception {
        MainActivity activity = TestApp.start().get();
        TestApp.drawer(activity).selectItem(4);
        TestApp.settle();
        // Two cards are shown at first, and after the delete at the end only Points card remains.
        assertEquals(2, cardGrid(activity).getAdapter().getCount());

        openCard(activity, "Demo card");
        assertTrue(activity.getCurrentFragment() instanceof CardRepository);
        // Joining the visible texts with | keeps their order, so the first contains check needs
        // name, number and balance to appear next to each other.
        String screen = String.join("|", TestApp.texts(activity.getCurrentFragment().getView()));
        assertTrue(screen, screen.contains("Demo card|6016 0000 1234 5678|R45.50"));
        assertTrue(screen, screen.contains("Civic Centre") && screen.contains("Granger Bay") && screen.contains("R13.50"));
        assertTrue(screen, screen.contains("Top up") && screen.contains("Cash trip") && screen.contains("R150.00"));
        // Row 1 is a trip whose stop has no name, and it is the row that the stop dialog below
        // edits.
        assertEquals("Unknown stop", tripTo(activity, 1));

        shadowOf(activity).clickMenuItem(R.id.action_rename);
        TestApp.settle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.card_rename)).setText("Work card");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertEquals("Work card", ((TextView) activity.getCurrentFragment().getView().findViewById(R.id.card_name)).getText().toString());

        trips(activity).getChildAt(1).findViewById(R.id.trip_to).performClick();
        TestApp.settle();
        AlertDialog stopName = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView search = (AutoCompleteTextView) stopName.findViewById(R.id.search_input);
        // Suggestions arrive asynchronously, so the test waits for at least one before choosing
        // the first.
        search.setText("Sea");
        TestApp.waitUntil(() -> search.getAdapter().getCount() > 0);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestApp.settle();
        assertEquals("Sea Point", tripTo(activity, 1));
        // Reloading the stop codes and looking the stop up by its id shows that the chosen name
        // was stored, not only displayed.
        CardJsonImporter.loadStopCodes(activity);
        assertEquals("Sea Point", NavigationHelper.getStopNameById(activity, "0FFF"));

        // A long click on the same stop removes the given name again.
        trips(activity).getChildAt(1).findViewById(R.id.trip_to).performLongClick();
        TestApp.settle();
        assertEquals("Unknown stop", tripTo(activity, 1));

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        // After the delete the trips list is empty, and back returns to the grid with one card
        // left.
        assertEquals(0, trips(activity).getChildCount());
        activity.onBackPressed();
        TestApp.settle();
        assertEquals(1, cardGrid(activity).getAdapter().getCount());
        assertEquals("Points card", cardName(cardGrid(activity), 0));
    }
}
