/*
 * Checks and requests Android runtime permissions, treating devices below Marshmallow as already
 * granted, since those grant permissions at install. hasPermissions and requestPermissionsIfNeeded
 * apply their guards in the same order: version first, then null inputs, then an empty array.
 */
package com.pellelix.myciti.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public final class PermissionUtil {

    /**
     * Returns false for null inputs but true for an empty array, and true on older versions even
     * when the context is null.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (context == null || permissions == null) {
            return false;
        }

        if (permissions.length == 0) {
            return true;
        }

        for (String permission : permissions) {
            // A single denied result fails the whole check.
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    // Location permissions.
    public static final String[] LOCATION_PERMISSION = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * On Marshmallow and later, requests the permissions without checking what is already granted,
     * and the fragment receives the answer in onRequestPermissionsResult under requestCode. Null
     * or empty input does nothing.
     */
    public static void requestPermissionsIfNeeded(Fragment fragment, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (fragment == null || permissions == null) {
            return;
        }

        if (permissions.length == 0) {
            return;
        }

        fragment.requestPermissions(permissions, requestCode);

    }


}
