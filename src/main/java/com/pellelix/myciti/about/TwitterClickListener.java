/*
 * Follows the same pattern as GooglePlusClickListener for a Twitter profile. It checks the app's
 * package, starts its profile activity by explicit class with a numeric user_id extra, and falls
 * back to the browser on failure.
 */
package com.pellelix.myciti.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.pellelix.myciti.util.Analytics;

class TwitterClickListener implements View.OnClickListener {
    final AboutFragment fragment;

    TwitterClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    private void openTwitterInBrowser() {
        Analytics.sendEventFull("about", "Social button", "Twitter (in browser)", 1L);
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleTransitApp")));
    }

    @Override
    public void onClick(View v) {
        Analytics.sendEventFull("about", "Social button", "Twitter", 1L);
        try {
            fragment.getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Uses an explicit component, so if the installed app lacks that class,
            // ActivityNotFoundException sends control to the browser fallback.
            intent.setClassName("com.twitter.android","com.twitter.android.ProfileActivity");
            intent.putExtra("user_id", 2426024899L);
            // The app path starts through the activity, while the browser fallback starts through
            // the fragment.
            fragment.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
            openTwitterInBrowser();
        }
    }
}
