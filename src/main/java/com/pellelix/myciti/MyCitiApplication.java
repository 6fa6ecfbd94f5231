package com.pellelix.myciti;

import android.support.multidex.MultiDexApplication;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pellelix.myciti.data.loader.MyCitiDataLoader;
import com.pellelix.myciti.database.provider.card.CardColumns;
import com.pellelix.myciti.util.CrashReporting;
import com.pellelix.myciti.util.Logger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

/**
 * All setup runs only in the main process. Any other process of the package returns from onCreate
 * before anything is initialised.
 */
public class MyCitiApplication extends MultiDexApplication {

    /**
     * Holds the application context, not an activity. It stays null in processes that skip
     * initialisation.
     */
    @SuppressLint("StaticFieldLeak")
    static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Only an explicit false disables the NFC component here; true never re-enables it.
     */
    private void applyNfcScanSetting() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        if(!sharedPreferences.getBoolean(getString(R.string.pref_key_nfc_scan_anywhere), true)) {
            MyCitiApplication.setNfcScanAnywhere(this, false);
        }
    }

    private void initRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetchAndActivate();
    }

    /**
     * The true flag also reports changes to URIs below CardColumns.CONTENT_URI.
     */
    private void registerCardDataObserver() {
        // observe changes to the card data
        getContentResolver().registerContentObserver(
                CardColumns.CONTENT_URI, true,
                new WidgetUpdateObserver(this,
                        new Handler()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initialise only in the main process
        String processName = getProcessName(this,
                Process.myPid());
        // The name must equal the package name exactly. Secondary processes such as
        // "package:suffix" skip setup, and so does a failed lookup returning "".
        if (!"com.pellelix.myciti".equals(processName)) {
            Log.d(MyCitiApplication.class.getSimpleName(), "Application.onCreate(): "
                    + "Not main process: " + processName);
            return;
        }

        appContext = getApplicationContext();
        CrashReporting.initCrashReporting(this);

        initRemoteConfig();
        applyNfcScanSetting();
        registerCardDataObserver();

        MyCitiDataLoader.getInstance().copyReadOnlyDatabase();
        MyCitiDataLoader.getInstance().loadInBackground();
    }

    // get the name of the process with the given pid
    private static String getProcessName(Context context, int pid){
        // Returns "" when the ActivityManager is unavailable or the pid is not listed.
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if(manager == null) {
            return "";
        }
        List<RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        for (RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    public static void setNfcScanAnywhere(Context context, boolean enable) {
        Logger.debug(MyCitiApplication.class.getSimpleName(),
                "Setting NFC scan anywhere enabled: %s", enable);
        // For example, this gives "com.pellelix.myciti.MainActivityWithNfcScan", which must name a
        // component declared for this package.
        String componentPath = MainActivity.class.getCanonicalName() + "WithNfcScan";
        ComponentName nfcScanComponent = new ComponentName(context, componentPath);
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(nfcScanComponent,
                enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void logError(Throwable exception) {
        CrashReporting.logException(exception);
    }
}
