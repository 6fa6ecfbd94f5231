/*
 * Shows one card, chosen by the NFC tag in the fragment arguments. Three loaders fetch the card
 * row, its trips and its transactions, all filtered by that tag, and onLoadFinished routes each
 * result by loader id to a method that rebuilds its part of the screen. Trip rows turn station
 * codes into stop names: a tap on a stop opens a rename dialog, and a long press removes a name
 * the user gave. The view fields are bound in onCreateView, before the loaders start in
 * onViewCreated, so results always have views to fill.
 */
package com.pellelix.myciti.card.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.card.CardColumns;
import com.pellelix.myciti.database.provider.card.CardCursor;
import com.pellelix.myciti.database.provider.card.CardSelection;
import com.pellelix.myciti.database.provider.transaction.TransactionColumns;
import com.pellelix.myciti.database.provider.transaction.TransactionCursor;
import com.pellelix.myciti.database.provider.transaction.TransactionQuery;
import com.pellelix.myciti.database.provider.trip.CostType;
import com.pellelix.myciti.database.provider.trip.TripColumns;
import com.pellelix.myciti.database.provider.trip.TripCursor;
import com.pellelix.myciti.database.provider.trip.TripQuery;
import com.pellelix.myciti.sync.CardUtils;
import com.pellelix.myciti.ui.card.trips.StopInfo;
import com.pellelix.myciti.util.Amounts;
import com.pellelix.myciti.util.DateUtils;
import com.pellelix.myciti.util.NavigationHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * One card: its name, number, balance, expiry and last scan, its trips with stop names and costs,
 * and its transactions. A trip's stop can be named (tap) or its name removed (long press).
 */
public class CardRepository extends MyCitiFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The pattern gives day, short month name and 24-hour time, for example 07 Mar 08:15. It uses
     * the default locale at the time the class loads, and trips and transactions share it.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());

    /**
     * Read from the arguments in onCreate; every query and the screen tag depend on it.
     */
    private String nfcTag;
    private TextView nameView;
    private TextView numberView;
    private TextView balanceView;
    private TextView expiryView;
    private TextView lastScanView;
    private LinearLayout tripsView;
    private LinearLayout transactionsView;

    public static CardRepository createFragment(String nfcTag) {
        Bundle args = new Bundle();
        args.putString("nfc_tag", nfcTag);
        CardRepository fragment = new CardRepository();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment and back stack tag of a card's screen.
     */
    public static String tagFor(String nfcTag) {
        // For example, a tag x gives CardRepository_x, and a null tag gives CardRepository_null.
        return "CardRepository_" + nfcTag;
    }

    @Override
    public String getScreenTitle(Context context) {
        // Returns the tag string, not the card's name; showCard later sets the activity title to
        // the name.
        return tagFor(nfcTag);
    }

    @Override
    protected int getScreenNameResId() {
        return R.string.analytics_screen_myciti_card;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_screen_myciti_card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key give an empty tag rather than null, so the selections
        // and tagFor never receive null.
        nfcTag = getArguments() == null ? "" : getArguments().getString("nfc_tag", "");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_detail, container, false);
        nameView = view.findViewById(R.id.card_name);
        numberView = view.findViewById(R.id.card_account_number);
        balanceView = view.findViewById(R.id.card_balance);
        expiryView = view.findViewById(R.id.card_expiry_date);
        lastScanView = view.findViewById(R.id.card_last_scan);
        tripsView = view.findViewById(R.id.card_trips);
        transactionsView = view.findViewById(R.id.card_transactions);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three ids use the same callbacks, and onCreateLoader and onLoadFinished tell them
        // apart by id.
        getLoaderManager().initLoader(R.id.loader_card, null, this);
        getLoaderManager().initLoader(R.id.loader_card_trips, null, this);
        getLoaderManager().initLoader(R.id.loader_card_transactions, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isMainActivityDrawerOpen()) {
            inflater.inflate(R.menu.card_detail, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rename:
                CardRenameDialog.newInstance(nfcTag).show(getFragmentManager(), "card_rename");
                return true;
            case R.id.action_delete:
                Amounts.showDeleteCardDialog(getActivity(), nfcTag);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case R.id.loader_card:
                CardSelection card = new CardSelection().whereNfcTag(nfcTag);
                return new CursorLoader(getActivity(), CardColumns.CONTENT_URI, CardColumns.PROJECTION,
                        card.getSelection(), card.getSelectionArgs(), null);
            case R.id.loader_card_trips:
                TripQuery trips = new TripQuery().filterByNfcTag(nfcTag);
                return new CursorLoader(getActivity(), TripColumns.contentUri, null,
                        trips.getSelection(), trips.getSelectionArgs(), "my_citi_trip.start_time DESC");
            case R.id.loader_card_transactions:
                TransactionQuery transactions = new TransactionQuery().filterByNfcTag(nfcTag);
                return new CursorLoader(getActivity(), TransactionColumns.contentUri, null,
                        transactions.getSelection(), transactions.getSelectionArgs(), "transaction_date DESC");
        }
        // An id not listed here gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results can arrive while the fragment is detached, and they are ignored then, as is a
        // null cursor.
        if (!isAdded() || data == null) {
            return;
        }
        // A loader can deliver the same cursor again after showTrips or showTransactions has
        // walked it to the end. Rewinding to before the first row makes their moveToNext loops,
        // and moveToFirst in showCard, start from the top.
        data.moveToPosition(-1);
        switch (loader.getId()) {
            case R.id.loader_card:
                showCard(new CardCursor(data));
                break;
            case R.id.loader_card_trips:
                showTrips(new TripCursor(data));
                break;
            case R.id.loader_card_transactions:
                showTransactions(new TransactionCursor(data));
                break;
        }
    }

    /**
     * Nothing needs releasing, because the show methods copy values into views and keep no
     * reference to the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void showCard(CardCursor card) {
        // An empty cursor means no card has this tag, so the name shows the not-found text and the
        // other fields are cleared. With several rows, only the first is shown.
        if (!card.moveToFirst()) {
            nameView.setText(R.string.myciti_card_not_found);
            numberView.setText("");
            balanceView.setText("");
            expiryView.setText("");
            lastScanView.setText("");
            return;
        }
        nameView.setText(card.getCardName());
        numberView.setText(card.getCardAccountNumber() == null ? "" : Amounts.formatCardNumber(card.getCardAccountNumber()));
        balanceView.setText(Amounts.formatAmountOrPoints(card.getBalancePoints(), card.getBalanceRands()));
        expiryView.setText(card.getCardExpiryDate() == null ? "" : DateUtils.MONTH_YEAR_FORMAT.format(card.getCardExpiryDate()));
        lastScanView.setText(card.getLastScanDate() == null ? "" : DateUtils.relativeTime(card.getLastScanDate().getTime()));
        // The activity title takes the card name once the row is loaded.
        getMainActivity().setTitle(card.getCardName());
    }

    private void showTrips(TripCursor trips) {
        // Cleared first so that a second delivery rebuilds the list instead of adding rows after
        // the old ones.
        tripsView.removeAllViews();
        // Fetched once per pass and shared by every row's start and end stops.
        Map<String, StopInfo> stops = NavigationHelper.getStopNameMap(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // One row per trip, showing its time span, start and end stops, and a cost in points when
        // the trip's cost type is Points, else in money.
        while (trips.moveToNext()) {
            View row = inflater.inflate(R.layout.list_item_card_trip, tripsView, false);
            String time = TIME_FORMAT.format(trips.getStartTime());
            // A trip without an end time shows only its start, such as 07 Mar 08:15; with one it
            // reads 07 Mar 08:15 - 07 Mar 08:40.
            if (trips.getEndTime() != null) {
                time += " - " + TIME_FORMAT.format(trips.getEndTime());
            }
            ((TextView) row.findViewById(R.id.trip_time)).setText(time);
            bindStop((TextView) row.findViewById(R.id.trip_from), stops, trips.getStartStationCode());
            bindStop((TextView) row.findViewById(R.id.trip_to), stops, trips.getEndStationCode());
            ((TextView) row.findViewById(R.id.trip_cost)).setText(trips.getCostType() == CostType.Points
                    ? Amounts.formatPoints(trips.getCost()) : Amounts.formatMoney(trips.getCost()));
            tripsView.addView(row);
        }
    }

    private void bindStop(TextView view, Map<String, StopInfo> stops, final String code) {
        // A null code skips the lookup, and a code with no entry in the map also leaves stop null.
        final StopInfo stop = code == null ? null : stops.get(code);
        view.setText(stop != null ? stop.name : getString(R.string.myciti_card_trip_stop_name_unknown));
        // Without a code there is nothing to rename, so the stop gets no click handlers.
        if (code == null) {
            return;
        }
        // A known code with no stop entry can still be tapped, so the user can name an unknown
        // stop.
        view.setOnClickListener(v -> StopRenameDialog.newInstance(code).show(getFragmentManager(), "stop_rename"));
        // Only names the user gave can be removed, and the long press passes both the code and the
        // stop's id.
        if (stop != null && stop.isUserStop) {
            view.setOnLongClickListener(v -> {
                StopRenameDialog.removeStopName(getActivity(), code, stop.stopId);
                return true;
            });
        }
    }

    private void showTransactions(TransactionCursor transactions) {
        // Cleared and rebuilt on each delivery, as the trips are.
        transactionsView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Each row shows the date, a type name derived from the app default action through
        // CardUtils, and the amount as money.
        while (transactions.moveToNext()) {
            View row = inflater.inflate(R.layout.list_item_card_transaction, transactionsView, false);
            ((TextView) row.findViewById(R.id.transaction_date)).setText(TIME_FORMAT.format(transactions.getTransactionDate()));
            ((TextView) row.findViewById(R.id.transaction_type)).setText(
                    CardUtils.getTransactionTypeName(transactions.getAppDefaultAction()));
            ((TextView) row.findViewById(R.id.transaction_amount)).setText(Amounts.formatMoney(transactions.getAmount()));
            transactionsView.addView(row);
        }
    }
}
