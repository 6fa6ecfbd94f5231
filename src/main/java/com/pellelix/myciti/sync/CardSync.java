/*
 * Collects everything read from one card in memory and writes it in a single save() call. The card
 * record is keyed by the NFC tag id. save() updates the matching card row and inserts one only
 * when no row was updated, then bulk-inserts every trip and transaction row collected so far. Each
 * writer added has its tag set to this card's id, replacing any earlier value.
 */
package com.pellelix.myciti.sync;

import android.content.ContentValues;
import android.content.Context;

import com.pellelix.myciti.database.provider.card.CardSelection;
import com.pellelix.myciti.database.provider.card.CardValuesBuilder;
import com.pellelix.myciti.database.provider.transaction.TransactionColumns;
import com.pellelix.myciti.database.provider.transaction.TransactionWriter;
import com.pellelix.myciti.database.provider.trip.TripColumns;
import com.pellelix.myciti.database.provider.trip.TripWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardSync {
    private final String cardId;
    /**
     * Returned live by getCardRecord, so a caller's setters change what save writes.
     */
    private final CardValuesBuilder cardRecord = new CardValuesBuilder();
    private final Context context;
    private final List<ContentValues> tripRows = new ArrayList<>();
    private final List<ContentValues> transactionRows = new ArrayList<>();

    public CardSync(Context context, String cardId) {
        this.context = context;
        this.cardId = cardId;

        cardRecord.setNfcTag(cardId);
    }

    public void addTrip(TripWriter trip) {
        trip.setMyCitiCardNfcTag(cardId);
        tripRows.add(trip.getValues());
    }

    public boolean save() {
        cardRecord.setLastScanDate(new Date());

        // update returns the number of rows changed; zero means this card has no row yet.
        if (cardRecord.update(context.getContentResolver(), new CardSelection().whereNfcTag(cardId)) == 0) {
            cardRecord.insert(context.getContentResolver());
        }

        // Trip and transaction rows are inserted on every save, not matched against existing rows.
        context.getContentResolver().bulkInsert(TripColumns.contentUri, tripRows.toArray(new ContentValues[tripRows.size()]));
        context.getContentResolver().bulkInsert(TransactionColumns.contentUri, transactionRows.toArray(new ContentValues[transactionRows.size()]));

        return true;
    }

    public void addTransactions(List<TransactionWriter> transactions) {
        for(TransactionWriter transaction: transactions ) {
            transaction.setMyCitiCardNfcTag(cardId);
            transactionRows.add(transaction.getValues());
        }
    }

    public CardValuesBuilder getCardRecord() {
        return cardRecord;
    }
}
