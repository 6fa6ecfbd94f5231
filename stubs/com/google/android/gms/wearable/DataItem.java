/*
 * Stand-in for the wearable data layer (no watch here): a local version that keeps what the app
 * puts, so a run can read the reply.
 */
package com.google.android.gms.wearable;

/**
 * The interface is empty here, while the library's DataItem offers getUri, getData and getAssets.
 */
public interface DataItem {
}
