/*
 * Shows a dialog whose text field starts with the stored name of the card identified by the
 * "nfc_tag" argument, with OK and cancel buttons. newInstance sets that argument, onCreate reads
 * it and loads the name through the content resolver, and onCreateDialog then puts the name into
 * the field. The OK button passes the field to RenameConfirmClickListener; renameCard is a static
 * helper that writes a new name for a tag.
 */
package com.pellelix.myciti.card.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.card.CardCursor;
import com.pellelix.myciti.database.provider.card.CardSelection;
import com.pellelix.myciti.database.provider.card.CardValuesBuilder;

/**
 * A dialog that allows users to rename a myciti card.
 */
public class CardRenameDialog extends DialogFragment {
    String tag;
    private String cardName;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view and the dialog itself are built from this themed wrapper, so they take the
        // dialog style rather than the activity's theme.
        context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        // Throws if the fragment was not made through newInstance, because getArguments() would
        // then be null.
        tag = getArguments().getString("nfc_tag");
        cardName = loadCardName(context, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_card_rename, null, false);

        EditText editText = view.findViewById(R.id.card_rename);
        editText.setText(cardName);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.action_rename)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new RenameConfirmClickListener(this, editText))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static CardRenameDialog newInstance(String cardId) {
        Bundle args = new Bundle();
        args.putString("nfc_tag", cardId);
        CardRenameDialog fragment = new CardRenameDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the name from the first row matching the tag, or an empty string when the query
     * gives no cursor or no rows; the finally block closes the cursor on every path that opens
     * one.
     */
    private static String loadCardName(Context context, String tag) {
        CardSelection select = new CardSelection();
        select.whereNfcTag(tag);
        CardCursor cursor = select.queryAll(context.getContentResolver());
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getCardName();
                }
            } finally {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Writes newName through the content resolver to the card rows selected by tag; unlike
     * StopRenameDialog.saveStopName, it makes no insert when no row matches.
     */
    static void renameCard(Context context, String tag, String newName) {
        CardValuesBuilder values = new CardValuesBuilder();
        values.setCardName(newName);
        ContentResolver contentResolver = context.getContentResolver();
        CardSelection select = new CardSelection();
        select.whereNfcTag(tag);
        values.update(contentResolver, select);
    }
}
