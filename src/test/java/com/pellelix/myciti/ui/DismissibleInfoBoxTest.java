/*
 * Checks that the info box in the results layout remembers being closed. Each inflation reads a
 * stored flag to decide the box's visibility, the close button writes that flag, and setting the
 * flag back to false in the default shared preferences makes the next inflation show the box
 * again.
 */
package com.pellelix.myciti.ui;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class DismissibleInfoBoxTest {

    @Test
    public void aDismissedBoxStaysHiddenUntilItsDismissalIsCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        View results = LayoutInflater.from(activity).inflate(R.layout.fragment_wmb_results, null);
        // The box comes from a freshly inflated layout, so its visibility reflects the stored
        // state at the moment of inflation.
        DismissibleInfoBox box = (DismissibleInfoBox) results.findViewById(R.id.ftu_hint_wmb_results);
        assertEquals(View.VISIBLE, box.getVisibility());

        box.findViewById(android.R.id.closeButton).performClick();
        // The close button collapses the box, then stores the dismissal.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View again = LayoutInflater.from(activity).inflate(R.layout.fragment_wmb_results, null);
        assertEquals(View.GONE, again.findViewById(R.id.ftu_hint_wmb_results).getVisibility());

        // commit writes synchronously, so the inflation right after it reads false.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("dismissible_info_box_dismissed_wmb_results", false).commit();
        View reset = LayoutInflater.from(activity).inflate(R.layout.fragment_wmb_results, null);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.ftu_hint_wmb_results).getVisibility());
    }
}
