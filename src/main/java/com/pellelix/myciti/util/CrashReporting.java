package com.pellelix.myciti.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Crash reporting front. No crash service is available, so exceptions, keys and log lines are
 * logged through Logger; the keys are kept in a map.
 */
public final class CrashReporting {

    private static final String TAG = "CrashReporting";

    private static final Map<String, Object> keys = new HashMap<>();

    private CrashReporting() {
    }

    public static void initCrashReporting(Context context) {
        Logger.debug(TAG, "Crash reporting started for " + context.getPackageName());
    }

    public static void logException(Throwable throwable) {
        Logger.errorWithThrowable(TAG, "Exception, keys " + keys, throwable);
    }

    public static void setBool(String key, boolean value) {
        keys.put(key, value);
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void log(int priority, String tag, String message) {
        if (priority >= Log.ERROR) {
            Logger.error(tag, message);
        } else if (priority == Log.WARN) {
            Logger.warning(tag, message);
        } else if (priority == Log.INFO) {
            Logger.info(tag, message);
        } else if (priority == Log.DEBUG) {
            Logger.debug(tag, message);
        } else {
            Logger.verbose(tag, message);
        }
    }
}
