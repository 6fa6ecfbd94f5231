/*
 * Formats card values for display and rewrites stored trip costs from their raw card data. The
 * formatting methods share one DecimalFormat with grouping and two fixed decimals, so money and
 * points render alike apart from their prefix or suffix. convertTrips walks every trip through the
 * trip content provider, decodes a cost and a cost type from each raw record, and writes them
 * back, matching trips by card tag and start time. showDeleteCardDialog only asks for
 * confirmation; the deletion itself runs in ClearDataListener.
 */
package com.pellelix.myciti.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.trip.CostType;
import com.pellelix.myciti.database.provider.trip.TripCursor;
import com.pellelix.myciti.database.provider.trip.TripQuery;
import com.pellelix.myciti.database.provider.trip.TripWriter;

import java.text.DecimalFormat;

public class Amounts {

    /**
     * The pattern gives grouping commas and exactly two decimals: 1234.5 formats as "1,234.50" and
     * 0 as "0.00".
     */
    private static final DecimalFormat amountFormat = new DecimalFormat("#,##0.00");

    /**
     * Cancel has no listener, so it only dismisses the dialog; OK hands the tag id and the context
     * to ClearDataListener.
     */
    public static void showDeleteCardDialog(Context activity, final String tagId) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.myciti_card_dialog_title_delete)
                .setMessage(R.string.myciti_card_dialog_title_message)
                .setIcon(R.drawable.ic_action_warning)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new ClearDataListener(tagId, activity))
                .show();
    }

    /**
     * A null value is treated as zero, giving "0.00 pts".
     */
    public static String formatPoints(Double points) {
        if (points == null) {
            points = 0.0;
        }
        return amountFormat.format(points) + " pts";
    }

    public static String formatCardNumber(String tagCode) {
        return insertSeparator(tagCode, " ");
    }

    /**
     * Inserts the separator every four characters counting from the right, so the leading group
     * can be shorter: "1234567890" becomes "12 3456 7890" after inserts at 6 and then 2. The i > 0
     * bound stops a separator at the very start, so "12345678" gives "1234 5678". A null code
     * throws from the StringBuilder constructor.
     */
    private static String insertSeparator(final String code,
                                          final String separator) {
        final StringBuilder grouped = new StringBuilder(code);
        for (int i = grouped.length() - 4; i > 0; i -= 4) {
            grouped.insert(i, separator);
        }
        return grouped.toString();
    }

    /**
     * Points are used only when positive; zero, negative or null points fall back to money, where
     * a null amount shows as "R0.00".
     */
    public static String formatAmountOrPoints(Double points,
                                              Double amount) {
        if (points != null && points > 0.0) {
            return formatPoints(points);
        }
        return formatMoney(amount);
    }

    public static String formatMoney(Double amount) {
        if (amount == null) {
            amount = 0.0;
        }
        return "R" + amountFormat.format(amount);
    }

    /**
     * Processes every row and skips rows without raw data. The cost already stored is read only
     * for the debug log.
     */
    public static void convertTrips(Context context) {
        TripCursor tc = new TripQuery().queryAll(context.getContentResolver());

        while (tc.moveToNext()) {
            String rawCost = tc.getRawData();

            if (TextUtils.isEmpty(rawCost))
                continue;

            Logger.debug("MyCitiCardUtil", "Trip conversion raw: " + rawCost);

            // Cost field of the raw trip record.
            String hex = HexUtils.toHex(HexUtils.slice(HexUtils.toBytes(rawCost), 28, 30));

            // Drops the first and last hex characters of the sliced field before turning it back
            // into bytes, so the value read is the field without its outer half-bytes.
            byte[] costBytes = HexUtils.toBytes(hex.substring(1, hex.length() - 1));

            // Adding 0x80 to a byte wraps around, which toggles its top bit: 0x05 becomes 0x85,
            // and 0x85 becomes 0x05.
            costBytes[0] += (byte)0x80;
            long amount = HexUtils.bytesToLong(costBytes);
            // The long is read as cents: 1250 becomes 12.5.
            double cost = amount / 100d;

            double storedCost = tc.getCost();

            Logger.debug("MyCitiCardUtil", "Trip conversion amount: " + hex + " > " + HexUtils.toHex(costBytes) + " > " + cost + " vs " + storedCost);

            // An all-zero field is skipped before any write, even though a cost has already been
            // derived from it above.
            if ("000000".equals(hex))
                continue;

            // The cost type comes from the single hex character at index 111 of the raw string:
            // "0" means money, "1" or "2" means points, and anything else stays Unknown.
            String hexByte = "" + rawCost.charAt(111);
            CostType costType = CostType.Unknown;

            if ("0".equals(hexByte))
                costType = CostType.Money;
            else if ("1".equals(hexByte) || "2".equals(hexByte))
                costType = CostType.Points;

            Logger.debug("MyCitiCardUtil", "Trip conversion cost type: " + costType.name() + ", byte: " + hexByte);

            TripWriter writer = new TripWriter();
            writer.setCost(cost);
            writer.setCostType(costType);
            ContentResolver contentResolver = context.getContentResolver();
            // The update matches on card tag and start time, not on a row id, so every trip that
            // shares both values gets the same cost and type.
            TripQuery where = new TripQuery();
            where.filterByNfcTag(tc.getMyCitiCardNfcTag());
            where.and();
            where.filterByStartTime(tc.getStartTime());
            writer.update(contentResolver, where);
        }
        tc.close();
    }

}
