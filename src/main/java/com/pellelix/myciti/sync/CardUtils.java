/*
 * Static helpers for card data: a label for a transaction type code, a wipe of the stored APDU
 * table, and two hooks that do nothing.
 */
package com.pellelix.myciti.sync;

import android.content.Context;

import com.pellelix.myciti.database.provider.apdu.ApduColumns;

public class CardUtils {
    public static String getTransactionTypeName(String code) {
        // Codes are compared as exact strings. Anything unmatched, including a code in different
        // case, is labelled Unknown with the code shown.
        switch (code) {
            case "601003222002":
            case "671003022002":
                return "Top up";
            case "671003020002":
                return "Initialise card";
            case "904013222200":
                return "Cash trip";
            case "673003022002":
                return "Cash trip (2 stops?)";
            case "673003020002":
                return "Cash trip (2 stops, 1 station transfer?)";
            default:
                return "Unknown (" + code + ")";
        }
    }

    public static void clearApduCommands(Context context) {
        // A null selection deletes every row in the APDU table.
        context.getContentResolver().delete(ApduColumns.CONTENT_URI, null, null);
    }

    public static void refresh(Context context) {
        // Nothing to do.
    }

    public static void release(Context context) {
        // Nothing to do.
    }
}
