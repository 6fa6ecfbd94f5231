/*
 * Binder callback told whether an animated camera move finished or was cancelled.
 */
package com.google.android.gms.maps.internal;

import android.os.IInterface;

public interface ICancelableCallback extends IInterface {
	void onFinish();

	void onCancel();
}
