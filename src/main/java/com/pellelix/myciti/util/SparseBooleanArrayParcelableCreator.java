/*
 * Rebuilds a SparseBooleanArrayParcelable from a parcel holding an entry count, then a key array,
 * then a value array, and supplies typed arrays for the Parcelable framework.
 */
package com.pellelix.myciti.util;

import android.os.Parcel;
import android.os.Parcelable;

final class SparseBooleanArrayParcelableCreator implements Parcelable.Creator<SparseBooleanArrayParcelable> {

    @Override
    public SparseBooleanArrayParcelable createFromParcel(Parcel source) {

        SparseBooleanArrayParcelable array = new SparseBooleanArrayParcelable();

        // The count sizes both arrays, and Parcel.readIntArray and readBooleanArray throw if the
        // stored length differs. The parcel must therefore hold the count followed by the two
        // arrays in this order.
        final int N = source.readInt();

        int[] keys = new int[N];
        boolean[] vals = new boolean[N];

        source.readIntArray(keys);
        source.readBooleanArray(vals);

        // Keys and values are paired by index.
        for (int i=0; i<N; ++i){
            array.put(keys[i], vals[i]);
        }

        return array;
    }

    @Override
    public SparseBooleanArrayParcelable[] newArray(int size) {
        return new SparseBooleanArrayParcelable[size];
    }

}
