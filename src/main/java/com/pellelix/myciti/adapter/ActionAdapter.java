/*
 * Supplies a fixed list of three actions to a list view. The constructor fills the adapter once,
 * in the order buildActions adds them. getView lets the platform's single-line row layout do
 * inflation and recycling, then replaces the row's text and adds the item's icon.
 */
package com.pellelix.myciti.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.model.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ActionAdapter extends ArrayAdapter<ActionItem> {
    /**
     * Constructor
     *
     * @param context The current context.
     */
    public ActionAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        this.addAll(buildActions());
    }

    private List<ActionItem> buildActions() {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(R.id.action_wheres_my_bus, R.drawable.ic_action_time_dark, R.string.action_wheres_my_bus));
        items.add(new ActionItem(R.id.action_show_timetable, R.drawable.ic_action_go_to_today_dark, R.string.action_show_timetable));
        items.add(new ActionItem(R.id.action_get_directions, R.drawable.ic_action_directions_dark, R.string.action_get_directions));
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The base adapter has already set the text from the item's toString, so the title
        // resource below overwrites it; the icon goes on the left, and zeros mean no drawable on
        // the other three sides.
        if (v == null) {
            return v;
        }

        final ActionItem item = getItem(position);
        final TextView label = v.findViewById(android.R.id.text1);
        label.setText(item.titleRes);
        label.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        return v;
    }
}
