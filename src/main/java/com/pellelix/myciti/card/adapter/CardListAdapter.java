/*
 * Fills one grid tile per row of a card cursor. Each row is wrapped in CardCursor to read the
 * card's name, account number, balance and last scan time, and a missing number or scan date shows
 * as empty text.
 */
package com.pellelix.myciti.card.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.card.CardCursor;
import com.pellelix.myciti.util.Amounts;
import com.pellelix.myciti.util.DateUtils;

/**
 * One tile per stored card: name, number, balance and last scan.
 */
public class CardListAdapter extends CursorAdapter {

    public CardListAdapter(Context context, Cursor cursor) {
        // With flags 0 the adapter neither requeries nor watches the cursor itself, so new data
        // must arrive through swapCursor.
        super(context, cursor, 0);
    }

    @Override
    public CardCursor getItem(int position) {
        Cursor cursor = (Cursor) super.getItem(position);
        // The base call has already moved the cursor to the given row; null means no cursor is
        // set.
        return cursor == null ? null : new CardCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The tile is not attached to the parent here because the grid adds it itself.
        return LayoutInflater.from(context).inflate(R.layout.list_item_card, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CardCursor card = new CardCursor(cursor);
        ((TextView) view.findViewById(R.id.card_name)).setText(card.getCardName());
        ((TextView) view.findViewById(R.id.card_account_number)).setText(
                card.getCardAccountNumber() == null ? "" : Amounts.formatCardNumber(card.getCardAccountNumber()));
        ((TextView) view.findViewById(R.id.card_balance)).setText(
                Amounts.formatAmountOrPoints(card.getBalancePoints(), card.getBalanceRands()));
        ((TextView) view.findViewById(R.id.card_last_scan)).setText(
                card.getLastScanDate() == null ? "" : DateUtils.relativeTime(card.getLastScanDate().getTime()));
    }
}
