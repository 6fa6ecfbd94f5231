/*
 * Renders each SkuDetails for the tip dialog as a row with title, price, description and an icon
 * chosen by SKU id.
 */
package com.pellelix.myciti.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.pellelix.myciti.R;

import java.util.List;

class BillingItemAdapter extends ArrayAdapter<SkuDetails> {

    private final LayoutInflater mInflater;

    BillingItemAdapter(Context context, List<SkuDetails> skuDetails) {
        // getView inflates list_item_billing_item itself, so the layout id given here is not what
        // these rows are drawn from.
        super(context, R.layout.list_item_timetable_stop_time, skuDetails);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed in and inflates a new one only when convertView
        // is null.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_billing_item, parent, false);
        }

        SkuDetails details = getItem(position);

        if (details != null) {
            TextView titleField = convertView.findViewById(R.id.title);
            TextView priceField = convertView.findViewById(R.id.price);
            TextView descriptionField = convertView.findViewById(R.id.description);

            // Removes a fixed parenthesised suffix from the store title, so a title made of a
            // product name plus that suffix shows only the product name.
            titleField.setText(details.getTitle().replace(" (MyCiTi Cape Town)", ""));
            priceField.setText(details.getPrice());
            descriptionField.setText(details.getDescription());

            // The heart icon is the default. The four known SKU ids get their own icons, and any
            // other SKU keeps the default. The icon is set on every call, so a recycled row never
            // keeps a previous icon.
            int iconRes = R.drawable.ic_favorite_black_24dp;
            switch (details.getSku()) {
                case "sponsor_zar20":
                    iconRes = R.drawable.ic_coffee_black_24dp;
                    break;
                case "sponsor_zar50":
                    iconRes = R.drawable.ic_beer_black_24dp;
                    break;
                case "sponsor_zar100":
                    iconRes = R.drawable.ic_lunch_black_24dp;
                    break;
                case "sponsor_zar2000":
                    iconRes = R.drawable.ic_calendar_clock_black_24dp;
                    break;
            }

            ImageView icon = convertView.findViewById(R.id.icon);
            icon.setImageResource(iconRes);
        }

        return convertView;
    }
}
