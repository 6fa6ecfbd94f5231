package com.pellelix.myciti.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AndroidUtils {

    private AndroidUtils() {
    }

    public static boolean hasNfcHce(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }
}
