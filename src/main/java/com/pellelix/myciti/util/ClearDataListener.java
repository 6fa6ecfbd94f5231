package com.pellelix.myciti.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;

import com.pellelix.myciti.database.provider.card.CardSelection;
import com.pellelix.myciti.database.provider.cardlog.CardLogQuery;
import com.pellelix.myciti.database.provider.transaction.TransactionQuery;
import com.pellelix.myciti.database.provider.trip.TripQuery;
import com.pellelix.myciti.database.provider.widgetcardlink.WidgetCardLinkQuery;

/**
 * Deletes a card with its trips, transactions, logs and widget links, children first.
 */
public class ClearDataListener implements DialogInterface.OnClickListener {

    private final String nfcTag;
    private final Context context;

    public ClearDataListener(String nfcTag, Context context) {
        this.nfcTag = nfcTag;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContentResolver cr = context.getContentResolver();
        new TripQuery().filterByNfcTag(nfcTag).delete(cr);
        new TransactionQuery().filterByNfcTag(nfcTag).delete(cr);
        new CardLogQuery().filterByNfcTag(nfcTag).delete(cr);
        new WidgetCardLinkQuery().whereMyCitiCardNfcTag(nfcTag).delete(cr);
        new CardSelection().whereNfcTag(nfcTag).delete(cr);
    }
}
