/*
 * Runs the app's first-launch data setup and reports progress to one optional listener. Each
 * loading step brackets its work with beginStep and endStep, which move a shared static counter of
 * pending steps. The listener hears each start and completion, and onFinished whenever the counter
 * drops back to zero. Card import and trip conversion run once, guarded by preference flags, while
 * stop codes load on every background run. The read-only database is copied from a raw resource by
 * a separate public call, and again whenever its file is missing or too small.
 */
package com.pellelix.myciti.data.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.R;
import com.pellelix.myciti.data.json.CardJsonImporter;
import com.pellelix.myciti.util.Amounts;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.Logger;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class MyCitiDataLoader {

    private static final String TAG = "MyCitiDataLoader";

    private static MyCitiDataLoader instance;
    /**
     * Counts open steps, plus one for a background run in progress; being static, it is one total
     * for every caller.
     */
    private static AtomicInteger pendingTasks = new AtomicInteger();

    private Context context;
    /**
     * Message of the most recently begun step, replayed to a listener attached mid-load.
     */
    private String statusMessage = "";
    private LoadListener listener;

    public static MyCitiDataLoader getInstance() {
        if (instance == null) {
            instance = new MyCitiDataLoader();
        }
        return instance;
    }

    private MyCitiDataLoader() {
        context = MyCitiApplication.getAppContext();
    }

    private void loadTripData() {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // The flag is written before the conversion runs, so if the conversion fails or the
        // process dies, it is not retried on a later launch.
        if (!prefs.getBoolean("trip_data_has_been_loaded_v1", false)) {
            Trace trace = Analytics.startTrace("data-convert-myciti-card-trips");
            trace.start();

            prefs.edit().putBoolean("trip_data_has_been_loaded_v1", true).apply();

            long time = System.currentTimeMillis();

            int step = beginStep(context.getString(R.string.loading_data_trip_conversion));
            Amounts.convertTrips(context);
            endStep(step);

            Analytics.sendTiming("processing", "Convert MyCiTi card trip data", System.currentTimeMillis() - time);

            trace.stop();
        }
    }

    private void loadCardData() {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        if (!prefs.getBoolean("my_citi_card_data_has_been_loaded", false)) {
            Trace trace = Analytics.startTrace("data-load-myciti-cards");
            trace.start();

            // As in loadTripData, the flag is set before the import, so an interrupted import is
            // not repeated.
            prefs.edit().putBoolean("my_citi_card_data_has_been_loaded", true).apply();

            long time = System.currentTimeMillis();

            int step = beginStep(context.getString(R.string.loading_data_card));
            CardJsonImporter.loadCards(context);
            endStep(step);

            Analytics.sendTiming("processing", "Load MyCiTi card data", System.currentTimeMillis() - time);

            trace.stop();
        }
    }

    private void loadStopCodes() {
        Trace trace = Analytics.startTrace("data-load-stop-codes");
        trace.start();

        long time = System.currentTimeMillis();

        // No preference flag guards this step, so stop codes are imported on every call.
        int step = beginStep(context.getString(R.string.loading_data_stop_codes));

        try {
            CardJsonImporter.loadStopCodes(context);

            Analytics.sendTiming("processing", "Load stop code data", System.currentTimeMillis() - time);
        } catch (Exception e) {
            MyCitiApplication.logError(new RuntimeException("Failed to load stop code data: " + e.getMessage()));
        } finally {
            endStep(step);

            trace.stop();
        }
    }

    public void copyReadOnlyDatabase() {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Copies when the versioned flag is unset, or when the file is absent or no larger than
        // 40960 bytes, so a missing or truncated copy is replaced even after the flag is set.
        if (!prefs.getBoolean("read_only_db_has_been_copied_v27", false)
                || !databaseFileExists("myciti_read.db")) {

            Trace trace = Analytics.startTrace("data-copy-readonly-db");
            trace.start();

            long time = System.currentTimeMillis();

            int step = beginStep(context.getString(R.string.loading_data_read_only));
            copyDatabaseFile("myciti_read.db");
            endStep(step);

            // The flag is set only after the copy returns; a failed copy throws from
            // copyDatabaseFile and leaves it unset.
            prefs.edit().putBoolean("read_only_db_has_been_copied_v27", true).apply();

            Analytics.sendTiming("processing", "Load MyCiTi read-only database", System.currentTimeMillis() - time);

            trace.stop();
        }
    }

    /**
     * The steps run one after another on a single new thread, so listener callbacks arrive on that
     * thread, not the main thread. The run holds one pending count of its own, so onFinished comes
     * once, after the last step.
     */
    public void loadInBackground() {
        // With both flags already set, the count goes to 1 for the run, then to 2 and back to 1
        // for stop codes, and endStep(0) brings it to 0 and fires onFinished. On a first launch,
        // the card and trip steps each repeat that 2-to-1 pattern.
        new Thread(() -> {
            pendingTasks.incrementAndGet();
            loadCardData();
            loadStopCodes();
            loadTripData();
            endStep(0);
        })
        .start();
    }

    private boolean databaseFileExists(String databaseName) {
        File file = context.getDatabasePath(databaseName);
        Logger.debug(TAG, "databaseFileExists():: Path: %s, Exists: %s, size: %s", file.getPath(), file.exists(), file.length());
        return file.exists() && file.length() > 40960;
    }

    private void copyDatabaseFile(String filename) {
        String dbPath = context.getDatabasePath(filename).getPath();
        // Open your local db as the input stream; it is closed on a failed copy too
        try (InputStream input = context.getResources().openRawResource(R.raw.myciti_read)) {
            writeDatabaseFile(input, dbPath);
            // Removes any -wal and -shm files beside the database, so SQLite does not pair a
            // leftover log with the freshly copied file. A false result means the file was absent
            // or could not be removed.
            boolean deletedWal = new File(dbPath.replace(filename, filename + "-wal")).delete();
            boolean deletedShm = new File(dbPath.replace(filename, filename + "-shm")).delete();
            Logger.debug(TAG, "copyDbFile():: Deleted WAL: %s, Deleted SHM: %s", deletedWal, deletedShm);
        } catch (IOException e) {
            throw new RuntimeException("Could not copy database file: " + e.getMessage(), e);
        }
    }

    private void writeDatabaseFile(InputStream in, String dbPath) throws IOException {
        // Keeps everything up to and including the last slash, so the folder path ends in a
        // separator; mkdir below creates only that last level.
        String databaseFolder = dbPath.substring(0,dbPath.lastIndexOf('/')+1);
        Logger.info(TAG, "Copying database from assets to %s", dbPath);

        File dbFolder = new File(databaseFolder);
        if (!dbFolder.exists()) {
            dbFolder.mkdir();
        }

        // Open the file as the output stream; it is closed on a failed copy too
        try (OutputStream output = new FileOutputStream(dbPath)) {
            copyStream(in, output);
        }
        Logger.info(TAG, "Database copy complete");
    }

    private static void copyStream(InputStream stream, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = stream.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        output.flush();
        output.close();
        stream.close();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;

        // A listener attached while steps are pending is told about the current step at once, with
        // the pending count passed as the step id, along with the last status message.
        int pendingTasksCount = pendingTasks.get();
        if (pendingTasksCount > 0 && this.listener != null) {
            this.listener.onStepStarted(pendingTasksCount, statusMessage);
        }
    }

    /**
     * Begins a loading step.  Returns a step id that can be used on {@link #endStep(int)}.
     *
     * @param statusMessage A localized message for the user to show the step
     *
     * @return The generated step id
     */
    private int beginStep(String statusMessage) {
        // The id is the pending count after the increment, so ids repeat: in a background run
        // every step gets 2, because the step before it brought the count back to 1.
        int stepId = pendingTasks.incrementAndGet();
        this.statusMessage = statusMessage;

        if (listener != null) {
            listener.onStepStarted(stepId, statusMessage);
        }
        return stepId;
    }

    private void endStep(int stepId) {
        int pendingTasksCount = pendingTasks.decrementAndGet();
        if (listener != null) {
            // onStepComplete and onFinished reach only a listener set at this moment; a listener
            // attached later is not told about an earlier finish.
            listener.onStepComplete(stepId);

            // Fires each time the count returns to zero.
            if (pendingTasksCount == 0) {
                listener.onFinished();
            }
        }
    }

    public interface LoadListener {
        void onStepStarted(int stepId, String statusMessage);

        void onStepComplete(int stepId);

        void onFinished();
    }
}
