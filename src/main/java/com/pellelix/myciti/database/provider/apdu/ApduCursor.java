/*
 * Wraps a Cursor over apdu_cmd rows and reads each column by name through the BaseCursor helpers,
 * so a caller's projection may omit or reorder columns.
 */
package com.pellelix.myciti.database.provider.apdu;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

public class ApduCursor extends BaseCursor {

    public ApduCursor(Cursor cursor) {
        super(cursor);
    }

    public String getApdu() {
        return getString(columnIndexOf("apdu"));
    }

    public String getDescription() {
        return getString(columnIndexOf("description"));
    }

    public Boolean getEnabled() {
        return readBoolean("enabled");
    }

    public Integer getSort() {
        return readInt("sort");
    }

    /**
     * The type is stored as the ordinal of {@link ApduAccessMode}.
     */
    public ApduAccessMode getAccessMode() {
        Integer index = readInt("type");
        if (index == null) {
            return null;
        }

        // The ordinal indexes values() directly: 0 gives HCE, 1 gives READ, and any other stored
        // number throws ArrayIndexOutOfBoundsException.
        return ApduAccessMode.values()[index];
    }
}
