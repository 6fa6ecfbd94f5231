package com.pellelix.myciti.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public final class EmailIntents {

    private EmailIntents() {
    }

    public static void sendEmail(Activity activity, String address, String subject, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            activity.startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (ActivityNotFoundException e) {
            Logger.errorWithThrowable("EmailIntents", "No email app", e);
        }
    }
}
