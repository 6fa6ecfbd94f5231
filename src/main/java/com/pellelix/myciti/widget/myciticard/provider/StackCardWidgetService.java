/*
 * Returns a CardStackViewsFactory for each adapter intent, built on the application context and
 * reading that intent's widget id.
 */
package com.pellelix.myciti.widget.myciticard.provider;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class StackCardWidgetService extends RemoteViewsService {
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new CardStackViewsFactory(this.getApplicationContext(), intent);
	}

}
