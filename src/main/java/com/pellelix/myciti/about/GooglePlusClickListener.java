/*
 * Opens a Google+ page. It first checks that the Google+ app is installed and sends a VIEW intent
 * targeted at that package. When the package is missing or no activity matches, it opens the page
 * in a browser instead. Each path logs its own analytics event, so a click that falls back records
 * two events.
 */
package com.pellelix.myciti.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.pellelix.myciti.util.Analytics;

class GooglePlusClickListener implements View.OnClickListener {

    final AboutFragment fragment;

    GooglePlusClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Fallback path, with its own event label so that browser opens can be counted apart from app
     * opens.
     */
    private void openGooglePlusInBrowser() {
        Analytics.sendEventFull("about", "Social button", "Google Plus (in browser)", 1L);
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/u/0/b/100000000000000000001")));
    }

    @Override
    public void onClick(View v) {
        Analytics.sendEventFull("about", "Social button", "Google Plus", 1L);
        try {
            // getPackageInfo throws NameNotFoundException when the app isn't installed, which
            // jumps to the browser fallback before any intent is built.
            fragment.getActivity().getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the page in a new task, and CLEAR_TOP clears any activities above an existing
            // instance of the target.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setPackage("com.google.android.apps.plus");
            intent.setData(Uri.parse("https://plus.google.com/100000000000000000001"));
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException | PackageManager.NameNotFoundException e) {
            openGooglePlusInBrowser();
        }
    }
}
