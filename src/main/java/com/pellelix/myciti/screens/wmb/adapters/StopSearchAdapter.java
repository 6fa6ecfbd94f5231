/*
 * Backs a stop search list of simple one-line rows. Typed text is filtered through
 * StopFilterQueryProvider, which records the lowered query here and calls queryStops for a LIKE
 * match on stop names. getView then shades the first case-insensitive occurrence of the query
 * inside each stop name.
 */
package com.pellelix.myciti.screens.wmb.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pellelix.myciti.database.provider.stop.StopContract;
import com.pellelix.myciti.database.provider.stop.StopCursor;

public class StopSearchAdapter extends SimpleCursorAdapter {

    private static final String[] FROM_COLUMNS = { "gtfs_stop_name" };
    private static final int[] TO_IDS = { android.R.id.text1 };

    private final Context context;

    /**
     * Written by StopFilterQueryProvider before each query. An empty query shades nothing because
     * the match length is zero.
     */
    String query = "";

    public StopSearchAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, null, FROM_COLUMNS, TO_IDS, 0);

        this.context = context;

        setFilterQueryProvider(new StopFilterQueryProvider(this));
        setCursorToStringConverter(new StopNameConverter(this));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView textView = (TextView) v;
        CharSequence text = textView.getText();
        if (text != null && !query.equals(" ")) {
            // For query "park" and name "Parklands", indexOf on the lowercased name gives 0, so
            // the span covers 0 to 4. No match gives -1 and nothing is shaded.
            int startPos = text.toString().toLowerCase().indexOf(query);
            int endPos = startPos + query.length();

            if (startPos >=0 && endPos - startPos != 0) {
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
                spannable.setSpan(new BackgroundColorSpan(0x15000000), startPos, endPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(spannable);
            }
        }

        return v;
    }

    @Override
    public StopCursor getItem(int position) {
        return new StopCursor((Cursor) super.getItem(position));
    }

    final Cursor queryStops(CharSequence constraint) {
        String[] whereArgs = null;
        String where = null;
        // A null constraint drops the where clause and returns every stop. Otherwise the trimmed
        // text is wrapped in % signs for a contains match and bound as an argument, not spliced
        // into the SQL.
        if (constraint != null) {
            whereArgs = new String[] { "%" + constraint.toString().trim() + "%" };
            where = "(gtfs_stop_name LIKE ? ) ";
        }

        return context.getContentResolver().query(
                StopContract.CONTENT_URI,
                StopContract.PROJECTION,
                where,
                whereArgs,
                null);
    }
}
