/*
 * Handles taps on the card grid of the widget setup screen by passing the tapped card's NFC tag to
 * the activity's saveWidgetCard.
 */
package com.pellelix.myciti.widget.myciticard.config;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.pellelix.myciti.database.provider.card.CardCursor;

class ConfigItemClickListener implements AdapterView.OnItemClickListener {

	final MyCitiCardSingleWidgetConfigurationActivity activity;

	ConfigItemClickListener(MyCitiCardSingleWidgetConfigurationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CardCursor c = activity.cursorAdapter.getItem(position);
		final String nfcTag = c != null ? c.getNfcTag() : null;

		// TextUtils.isEmpty treats null and "" alike, so a missing row or a blank tag does nothing
		// and the setup screen stays open.
		if (!TextUtils.isEmpty(nfcTag)) {
			activity.saveWidgetCard(nfcTag);
		}
	}
}
