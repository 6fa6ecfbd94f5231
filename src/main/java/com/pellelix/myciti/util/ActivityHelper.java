/*
 * Wraps two Google Play services checks for activities. checkPlayServices reports whether Play
 * services can be used: it shows the library's recovery dialog when the user can fix the problem
 * and closes the activity when they can't. getPlayServicesVersion reads the installed Play
 * services package's version name through the package manager. Both methods are static and share
 * no state.
 */
package com.pellelix.myciti.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pellelix.myciti.MyCitiApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ActivityHelper {

    /**
     * Returns true only when the availability check reports SUCCESS. Every other path, including a
     * thrown exception, returns false, so callers can gate Play services use on this result alone.
     */
    public static boolean checkPlayServices(Activity activity) {
        try {
            int apiStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

            if (apiStatus != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(apiStatus)) {
                    // A recoverable status gets the library's own error dialog, and the activity
                    // receives that dialog's result under request code 9000.
                    GooglePlayServicesUtil.getErrorDialog(apiStatus, activity, 9000).show();
                } else {
                    Log.w("PlayServicesUtil", "This device is not supported.");
                    MyCitiApplication.logError(new GooglePlayServicesNotAvailableException(apiStatus));
                    // An unrecoverable status also closes the calling activity before false is
                    // returned.
                    activity.finish();
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            MyCitiApplication.logError(new RuntimeException("Failed to check Play Services: " + e.getMessage(), e));
            return false;
        }
    }

    /**
     * There are three outcomes: the version name; "N/A" when the manager returns no info; and an
     * empty string when the package is not installed, because the lookup throws
     * NameNotFoundException, which is logged.
     */
    public static String getPlayServicesVersion(Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return packageInfo != null ? packageInfo.versionName : "N/A";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable("PlayServicesUtil", "Could not get Play Services client version: " + e.getMessage(), e);
        }
        return "";
    }
}
