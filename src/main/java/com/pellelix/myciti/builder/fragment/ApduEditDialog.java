/*
 * Shows a form for adding or editing one APDU command. newInstance stores a title and an optional
 * ApduCmd in the arguments. onCreate inflates the form with a dialog theme, prefills it when a
 * command was passed, and takes the target fragment as listener if it implements ApduEditListener.
 * onCreateDialog wraps the form in an AlertDialog: OK reports an edit or an add to that listener,
 * and Cancel does nothing.
 */
package com.pellelix.myciti.builder.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pellelix.myciti.R;
import com.pellelix.myciti.modules.builder.models.ApduCmd;

/**
 * The type Apdu edit dialog.
 */
public class ApduEditDialog extends DialogFragment {
    /**
     * The interface Apdu edit listener.
     */
    interface ApduEditListener {
        /**
         * On apdu edited.
         *
         * @param apduCmd the apdu cmd
         */
        void onApduEdited(ApduCmd apduCmd);

        /**
         * On apdu added.
         *
         * @param description the description
         * @param apdu        the apdu
         * @param enabled     the enabled
         */
        void onApduAdded(String description, String apdu, boolean enabled);
    }

    /**
     * Built in onCreate and reused by onCreateDialog, which the fragment lifecycle calls later.
     */
    private Context themeContext;

    /**
     * Inflated once in onCreate so prefilled values are already in place when the dialog is built.
     */
    private View mView;
    private EditText descriptionInput;
    private EditText apduInput;
    private CheckBox enabledBox;

    private String title;
    /**
     * A null command means add mode; a non-null one means edit mode.
     */
    private ApduCmd apdu = null;
    /**
     * Stays null when the target fragment is absent or does not implement the interface, and then
     * OK reports nothing.
     */
    private ApduEditListener listener = null;

    /**
     * New instance fragment . apdu edit dialog.
     *
     * @param title the title
     * @param apdu  the apdu
     * @return the apdu edit dialog
     */
    public static ApduEditDialog newInstance(String title, ApduCmd apdu) {
        ApduEditDialog frag = new ApduEditDialog();
        Bundle args = new Bundle();
        args.putString("argTitle", title);
        // Passing a null command stores null, which onCreate reads back as add mode.
        args.putParcelable("argApdu", apdu);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        mView = LayoutInflater.from(themeContext).inflate(R.layout.dialog_add_edit_apdu, null, false);
        descriptionInput = mView.findViewById(R.id.description);
        apduInput = mView.findViewById(R.id.apdu);
        enabledBox = mView.findViewById(R.id.enabled);

        if (getArguments() != null) {
            title = getArguments().getString("argTitle");
            apdu = (ApduCmd) getArguments().getParcelable("argApdu");

            if (apdu != null) {
                descriptionInput.setText(apdu.description);
                apduInput.setText(apdu.apdu);
                enabledBox.setChecked(apdu.enabled);
            }
        } else {
            // Fallback title when no arguments were given
            title = "Confused";
        }

        // instanceof is false for a null target, which leaves the listener unset.
        if (getTargetFragment() instanceof ApduEditListener) {
            listener = (ApduEditListener) getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(themeContext)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(title)
                .setView(mView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Field text is passed on exactly as typed, including empty strings.
                    String descriptionString = String.valueOf(descriptionInput.getText());
                    String apduString = String.valueOf(apduInput.getText());
                    boolean enabled = enabledBox.isChecked();

                    if (listener != null) {
                        // Edit mode changes the command read from the arguments and returns it
                        // with its id intact, so the receiver can update the matching row.
                        if (apdu != null) {
                            //Edited
                            apdu.description = descriptionString;
                            apdu.apdu = apduString;
                            apdu.enabled = enabled;

                            listener.onApduEdited(apdu);
                        } else {
                            //Added
                            listener.onApduAdded(descriptionString, apduString, enabled);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
