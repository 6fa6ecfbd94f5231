/*
 * Mutable holder for one APDU command that can travel in a Parcel. writeToParcel and CREATOR must
 * keep the same field order: id, description, apdu, access mode, sort, then the enabled flag.
 */
package com.pellelix.myciti.modules.builder.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellelix.myciti.database.provider.apdu.ApduAccessMode;

/**
 * One stored APDU command as the builder edits it.
 */
public class ApduCmd implements Parcelable {

    public long id;
    public String description;
    public String apdu;
    public ApduAccessMode accessMode;
    public int sort;
    public boolean enabled;

    public ApduCmd(long id, String description, String apdu, ApduAccessMode accessMode, int sort, Boolean enabled) {
        this.id = id;
        this.description = description;
        this.apdu = apdu;
        this.accessMode = accessMode;
        this.sort = sort;
        // A null Boolean counts as disabled, so the primitive field never has to unbox null.
        this.enabled = enabled != null && enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(description);
        dest.writeString(apdu);
        // A null mode is written as -1 and read back as null. Other modes travel by ordinal, so
        // reordering the ApduAccessMode constants changes how stored parcels decode.
        dest.writeInt(accessMode == null ? -1 : accessMode.ordinal());
        dest.writeInt(sort);
        dest.writeInt(enabled ? 1 : 0);
    }

    public static final Creator<ApduCmd> CREATOR = new Creator<ApduCmd>() {
        @Override
        public ApduCmd createFromParcel(Parcel source) {
            long id = source.readLong();
            String description = source.readString();
            String apdu = source.readString();
            int mode = source.readInt();
            // Java evaluates arguments left to right, so sort is read before the enabled flag,
            // matching the write order.
            return new ApduCmd(id, description, apdu, mode < 0 ? null : ApduAccessMode.values()[mode],
                    source.readInt(), source.readInt() != 0);
        }

        @Override
        public ApduCmd[] newArray(int size) {
            return new ApduCmd[size];
        }
    };
}
