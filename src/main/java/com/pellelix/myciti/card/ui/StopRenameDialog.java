/*
 * Lets the user choose a stop name for the stop code in the "stop_code" argument. onCreate builds
 * the whole view, showing the current name in bold and wiring an auto-complete search field, and
 * onCreateDialog only wraps that view with a cancel button. Choosing a suggestion in
 * SuggestionClickListener saves the chosen stop id through saveStopName and dismisses the dialog,
 * so there is no OK button. Several fields are package-private because the listeners in this
 * package read them.
 */
package com.pellelix.myciti.card.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.trip.TripColumns;
import com.pellelix.myciti.database.provider.stopcode.StopCodeQuery;
import com.pellelix.myciti.database.provider.stopcode.StopCodeUpdate;
import com.pellelix.myciti.screens.wmb.adapters.StopSearchAdapter;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.NavigationHelper;

public class StopRenameDialog extends DialogFragment {
    Context context;
    String stopCode;
    private View mView;
    AutoCompleteTextView searchInput;
    private View searchButton;
    StopSearchAdapter suggestionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        stopCode = getArguments().getString("stop_code");
        String stopName = NavigationHelper.getStopNameById(context, stopCode);
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_trip_set_stop_name, null, false);
        TextView textView = mView.findViewById(R.id.trip_stop_rename_blurb);
        // The stop name is wrapped in <b> so that Html.fromHtml renders it bold; newlines become
        // <br/> because HTML treats raw line breaks as spaces.
        String blurb = getString(R.string.myciti_card_trip_stop_rename_blurb, "<b>" + stopName + "</b>");
        Spanned text = Html.fromHtml(blurb.replace("\n", "<br/>"));
        textView.setText(text);
        searchInput = mView.findViewById(R.id.search_input);
        searchButton = mView.findViewById(R.id.search_button);
        setupSearch();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(context)
            .setTitle(R.string.myciti_card_trip_stop_rename_dialog_title)
            .setView(mView)
            .setNegativeButton(android.R.string.cancel, null)
            .create();
    }

    public static StopRenameDialog newInstance(String stopCode) {
        Bundle args = new Bundle();
        args.putString("stop_code", stopCode);
        StopRenameDialog fragment = new StopRenameDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Acts as an upsert keyed by stop code: it sets the user stop id on matching rows, and if the
     * update reports 0 rows, as on the first rename of a code, it inserts a row holding both the
     * code and the id.
     */
    static void saveStopName(Context context, String stopCode, int userStopId) {
        StopCodeQuery query = new StopCodeQuery();
        query.whereStopCode(stopCode);

        StopCodeUpdate values = new StopCodeUpdate();
        values.setUserStopId(userStopId);
        int count = values.update(context.getContentResolver(), query);
        if (count == 0) {
            // No row for this stop code yet, so insert one
            values.setStopCode(stopCode);
            values.insert(context.getContentResolver());
        }
        // Notifies observers of the trip content URI so that they are told to reload trip data.
        context.getContentResolver().notifyChange(TripColumns.contentUri, null);
        // The event label is the stop code and the chosen id joined by ": ".
        Analytics.sendEventFull(
                "user_submitted",
                "Change stop name",
                stopCode + ": " + userStopId,
                1L);
    }

    private void setupSearch() {
        ((View)searchInput.getParent()).requestFocus();
        searchButton.setOnClickListener(new ClearTextClickListener(this));
        searchInput.setOnItemClickListener(new SuggestionClickListener(this));
        // The adapter is built with the activity rather than the themed context used for the
        // views.
        suggestionAdapter = new StopSearchAdapter(getActivity());
        searchInput.setAdapter(suggestionAdapter);
    }

    /**
     * Clears the user stop id on rows with this stop code and inserts nothing; userStopId is used
     * only in the analytics label.
     */
    public static void removeStopName(
            Context context,
            String stopCode,
            int userStopId) {
        StopCodeUpdate values = new StopCodeUpdate();
        values.clearUserStopId();
        ContentResolver contentResolver = context.getContentResolver();
        StopCodeQuery query = new StopCodeQuery();
        query.whereStopCode(stopCode);
        values.update(contentResolver, query);
        context.getContentResolver().notifyChange(TripColumns.contentUri, null);
        Analytics.sendEventFull(
                "user_submitted",
                "Remove stop name",
                stopCode + ": " + userStopId,
                1L);
    }
}
