/*
 * Writes nullable parcelable and binder arguments into a call parcel and reads a nullable
 * parcelable back. A leading int flag marks whether a parcelable is present, so both sides agree
 * on the layout.
 */
package com.google.android.gms.internal.maps;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes call arguments the way the stubs read them.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    /**
     * 0 for null, else 1 followed by the object.
     */
    public static void write(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static void write(Parcel parcel, IInterface value) {
        // A null interface is sent as a null binder, so no presence flag is written for binder
        // arguments.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    /**
     * Reads what {@link #write(Parcel, Parcelable)} wrote.
     */
    public static <T> T read(Parcel parcel, Parcelable.Creator<T> creator) {
        // The flag is read first, and only a nonzero flag lets the creator read the object's
        // fields.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
