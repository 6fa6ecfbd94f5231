/*
 * Lets the user pick map routes from a checkable list. onCreate reads the saved route ids from
 * default shared preferences into a modifiable working set. Row clicks toggle ids in that set. OK
 * writes the set back under the same key and passes it to the target fragment, while Cancel writes
 * nothing, so edits are lost. The static getters and setters use the same key, so other screens
 * see what the dialog saved.
 */
package com.pellelix.myciti.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.adapter.RouteSelectAdapter;
import com.pellelix.myciti.model.RouteItem;

import java.util.HashSet;
import java.util.Set;

/**
 * Dialog fragment for route selection.
 */
public class RouteSelectionDialog extends DialogFragment {
    /**
     * Dialog-themed wrapper around the activity; the builder and the preference reads and writes
     * go through it, but the adapter is built from the plain activity.
     */
    private Context themedContext;
    private RouteSelectAdapter adapter;
    private OnRouteSelectionChangeListener listener = null;
    /**
     * Working copy edited by row clicks and handed, as the same object, to both persistSelection
     * and the listener on OK.
     */
    private Set<String> selectedRoutes = null;

    /**
     * apply() commits to memory at once and writes to disk in the background, so a read right
     * after sees the new set.
     */
    private static void persistSelection(Context context, Set<String> selection) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
                .putStringSet("map_route_selection_new", selection)
            .apply();
    }

    public static RouteSelectionDialog newInstance() {
        return new RouteSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themedContext = new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dialog);
        adapter = new RouteSelectAdapter(getActivity());
        selectedRoutes = readSelection(themedContext);

        // The caller must set a target fragment that implements the listener before the dialog is
        // created; otherwise creation fails with IllegalArgumentException.
        if (getTargetFragment() instanceof OnRouteSelectionChangeListener) {
            listener = (OnRouteSelectionChangeListener) getTargetFragment();
        } else {
            throw new IllegalArgumentException("Fragment must implement OnRouteSelectionChangeListener interface.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(themedContext)
            .setTitle(R.string.map_dialog_title_route_select)
            .setAdapter(adapter, null)
            .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                persistSelection(themedContext, selectedRoutes);
                if (listener != null) {
                    listener.onRouteSelectionChanged(selectedRoutes);
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create();

        final ListView listView = dialog.getListView();
        // Each click toggles its own row, so several routes can be checked at once.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setDividerHeight(0);
        // The click flips the row's check mark directly, then mirrors it into the adapter item and
        // the working set. For example, a first click on unchecked route "X" checks it and adds
        // "X"; a second click removes it. This keeps the row, the item and the set in step.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            final CheckedTextView label = view.findViewById(android.R.id.text1);
            boolean isChecked = !label.isChecked();
            label.setChecked(isChecked);

            RouteItem item = adapter.getItem(position);
            item.selected = isChecked;
            if (isChecked) {
                selectedRoutes.add(item.routeId);
            } else {
                selectedRoutes.remove(item.routeId);
            }
        });

        // Runs on each show and copies the working set onto the adapter items, so rows open with
        // the saved routes checked.
        dialog.setOnShowListener(dialogInterface -> adapter.applySelection(selectedRoutes));
        return dialog;
    }

    /**
     * A missing preference key gives an empty set. A stored set is copied, so callers may add or
     * remove ids freely.
     */
    private static Set<String> readSelection(Context context) {
        Set<String> selection = PreferenceManager.getDefaultSharedPreferences(context)
            .getStringSet("map_route_selection_new", null);

        Set<String> copySelection = new HashSet<>();
        if (selection == null) {
            return copySelection;
        }

        // Return a modifiable copy of the stored selection.
        copySelection.addAll(selection);
        return copySelection;
    }

    /**
     * Returns the current route selection.
     * @param context Context.
     * @return The selected route ids.
     */
    public static Set<String> getRouteSelection(Context context) {
        // Each call returns a fresh copy, so changes to it are not saved until setRouteSelection
        // or OK on the dialog.
        return readSelection(context);
    }

    /**
     * Sets the new route selection.
     * @param context Context.
     * @param selection New route selection, will be persisted for subsequent use.
     */
    public static void setRouteSelection(Context context, Set<String> selection) {
        persistSelection(context, selection);
    }

    /**
     * Implemented by the target fragment, which is told of the new selection after OK.
     */
    interface OnRouteSelectionChangeListener {
        void onRouteSelectionChanged(Set<String> selectedRoutes);
    }
}
