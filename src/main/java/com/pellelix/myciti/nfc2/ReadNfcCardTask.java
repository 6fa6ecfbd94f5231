/*
 * Reads a scanned card off the UI thread and reports the outcome to a ReadCallback. doInBackground
 * builds an NfcCardReader, connects, reads and closes, turning each failure into a resultCode.
 * onPostExecute then runs on the UI thread. On success it calls onSuccess with the tag id.
 * Lost-tag and I/O failures show a toast and call onFailure with no dialog. Other failures show an
 * error dialog whose dismissal reaches the callback through ReadDismissListener.
 */
package com.pellelix.myciti.nfc2;

import android.app.Activity;
import android.app.AlertDialog;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.R;
import com.pellelix.myciti.error.CardException;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.HexUtils;
import com.pellelix.myciti.util.Logger;

import java.io.IOException;

public class ReadNfcCardTask extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;
    /**
     * Package-visible so that ReadDismissListener can reach it.
     */
    final ReadCallback callback;
    private Tag tag;
    /**
     * Set in doInBackground and read in onPostExecute: -3 invalid card, -2 other I/O error, -1 tag
     * lost.
     */
    private int resultCode;
    /**
     * Kept so that a toast from an earlier result can be cancelled first.
     */
    private Toast toast;

    public ReadNfcCardTask(Activity activity, Tag tag, ReadCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute when the task was cancelled.
        callback.onCancel();
    }

    public interface ReadCallback {
        void onSuccess(String cardId);
        void onFailure(String id, AlertDialog errorDialog);
        void onDialogDismissed();
        void onCancel();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Logger.debug("ReadNfcCardAsyncTask", "Start read NFC start");

            NfcCardReader reader = new NfcCardReader(tag, activity.getApplicationContext());
            reader.connect();

            // The preference, false by default, decides whether the stored-command sweep runs and
            // whether the log is saved.
            reader.readCard(PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("perform_full_file_scan", false));

            reader.close();
        } catch (CardException e) {
            resultCode = -3;

            Analytics.sendEventWithLabel("nfc_read", "Scan failed", "InvalidSmartCardException");
            return false;
        } catch (TagLostException e) {
            // TagLostException extends IOException, so this catch must stay above the IOException
            // one.
            resultCode = -1;
            Analytics.sendEventWithLabel("nfc_read", "Scan failed", "TagLostException");
            return false;
        } catch (IOException e) {
            resultCode = -2;

            Analytics.sendEventWithLabel("nfc_read", "Scan failed", "IOException");

            // Only I/O errors that carry a message are logged.
            if (!TextUtils.isEmpty(e.getMessage())) {
                MyCitiApplication.logError(new RuntimeException("IOException while reading card: " + e.getMessage(), e));
            }

            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (toast != null) {
            toast.cancel();
        }

        String id = HexUtils.toHex(tag.getId());

        if (result) {
            Logger.debug("ReadNfcCardAsyncTask", "Reading card finished successfully: " + id);

            Analytics.sendEventWithLabel("nfc_read", "Scan complete", id);

            callback.onSuccess(id);

            return;
        }

        Logger.debug("ReadNfcCardAsyncTask", "Reading card failed: " + id);


        String title;
        String message;

        // Codes -1 and -2 return after a toast and onFailure(id, null). Code -3 and any other code
        // go on to build a dialog.
        switch (resultCode) {
            case -3:
                title = activity.getString(R.string.dialog_title_error_invalid_smartcard);
                message = activity.getString(R.string.dialog_text_error_invalid_smartcard);
                break;
            case -2:
                toast = Toast.makeText(activity, R.string.dialog_text_error_ioexception, Toast.LENGTH_LONG);
                toast.show();
                callback.onFailure(id, null);

                return;
            case -1:
                toast = Toast.makeText(activity, R.string.dialog_text_error_card_lost, Toast.LENGTH_LONG);
                toast.show();
                callback.onFailure(id, null);
                return;
            default:
                title = activity.getString(R.string.dialog_title_error_unknown);
                message = activity.getString(R.string.dialog_text_error_unknown);
                break;
        }

        AlertDialog errorDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();

        // Dismissing the dialog calls callback.onDialogDismissed.
        errorDialog.setOnDismissListener(new ReadDismissListener(this));
        try {
            // A failure to show the dialog is only logged, and onFailure still receives the
            // dialog.
            errorDialog.show();
        } catch (Exception ex) {
            MyCitiApplication.logError(new RuntimeException("Could not show scan failed dialog: " + ex.getMessage()));
        }

        callback.onFailure(id, errorDialog);
    }
}
