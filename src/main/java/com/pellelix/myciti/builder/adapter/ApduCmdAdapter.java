/*
 * Binds ApduCmd items to rows of a drag-reorderable grid. Each row shows the command's description
 * and APDU text, and the description colour reflects whether the command is enabled. When
 * alternateRows is set, rows get alternating background colours. A ViewHolder stored in each row's
 * tag holds the row's two text views, so recycled rows reuse them instead of looking them up
 * again.
 */
package com.pellelix.myciti.builder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.modules.builder.models.ApduCmd;

import org.askerov.dynamicgid.BaseDynamicGridAdapter;

/**
 * The type Apdu cmd adapter.
 */
public class ApduCmdAdapter extends BaseDynamicGridAdapter {
    private static final String[] fieldNames = new String[]{
            "description",
            "apdu"};

    private static final int[] viewIds = new int[]{
            R.id.description,
            R.id.apdu};

    private final Context context;
    private boolean alternateRows;

    /**
     * Instantiates a new Apdu cmd adapter.
     *
     * @param context    the context
     * @param numColumns the num columns
     */
    public ApduCmdAdapter(Context context, int numColumns) {
        super(context, numColumns);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are inflated only when there is no recycled view, and the holder is saved as the
        // tag so the reuse branch can read it back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_apdu, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position).description, getItem(position).apdu, getItem(position).enabled);
        // Only set when striping is on: even positions get apdu_grid_item_bg and odd ones the alt
        // colour, so position 3 gets apdu_grid_item_bg_alt.
        if (alternateRows) {
            convertView.setBackgroundResource(
                    position % 2 == 0 ? R.color.apdu_grid_item_bg : R.color.apdu_grid_item_bg_alt);
        }
        return convertView;
    }

    /**
     * Sets alternate rows.
     *
     * @param alternateRows the alternate rows
     */
    public void setAlternateRows(boolean alternateRows) {
        this.alternateRows = alternateRows;
    }

    @Override
    public ApduCmd getItem(int i) {
        // The cast requires every item handed to the base adapter to be an ApduCmd.
        return (ApduCmd) super.getItem(i);
    }

    private class ViewHolder {
        private TextView descriptionView;
        private TextView apduView;

        void bind(String description, String apdu, boolean enabled) {
            descriptionView.setText(description);
            // Enabled commands show in black and disabled ones in the route_default colour; the
            // APDU text colour is never changed.
            descriptionView.setTextColor(context.getResources().getColor(enabled ?
                    android.R.color.black : R.color.route_default));

            apduView.setText(apdu);
        }

        private ViewHolder(View view) {
            descriptionView = view.findViewById(R.id.description);
            apduView = view.findViewById(R.id.apdu);
        }
    }
}
