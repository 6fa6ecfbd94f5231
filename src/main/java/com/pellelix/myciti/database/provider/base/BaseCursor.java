/*
 * Wraps a database cursor so that row values can be read by column name as boxed types, with SQL
 * NULL coming back as Java null rather than zero. Every reader goes through columnIndexOf, which
 * resolves a name once and reuses the index for later rows.
 */
package com.pellelix.myciti.database.provider.base;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.BaseColumns;

import java.util.Date;
import java.util.HashMap;

public abstract class BaseCursor extends CursorWrapper {
    /**
     * Filled lazily by columnIndexOf and never cleared, so each name keeps one index for the life
     * of this wrapper.
     */
    private HashMap<String, Integer> columnIndexes = new HashMap<>();

    public BaseCursor(Cursor cursor) {
        super(cursor);
    }

    public long getId() {
        // The Long from readLong is unboxed here, so _id must be in the result and non-null.
        return readLong(BaseColumns._ID);
    }

    protected int columnIndexOf(String columnName) {
        Integer index = columnIndexes.get(columnName);
        if (index == null) {
            // getColumnIndexOrThrow throws IllegalArgumentException for an absent name, so a wrong
            // column fails on first read.
            index = getColumnIndexOrThrow(columnName);
            columnIndexes.put(columnName, index);
        }

        return index;
    }

    public Date readDate(String columnName) {
        Integer index = columnIndexOf(columnName);
        if (isNull(index)) return null;
        return new Date(getLong(index));
    }

    public Double readDouble(String columnName) {
        Integer index = columnIndexOf(columnName);
        if (isNull(index)) return null;
        return getDouble(index);
    }

    public Integer readInt(String columnName) {
        Integer index = columnIndexOf(columnName);
        if (isNull(index)) return null;
        return getInt(index);
    }

    public Long readLong(String columnName) {
        Integer index = columnIndexOf(columnName);
        if (isNull(index)) return null;
        return getLong(index);
    }

    public Boolean readBoolean(String columnName) {
        Integer index = columnIndexOf(columnName);
        if (isNull(index)) return null;
        // Any non-zero value reads as true, e.g. 2 gives true and 0 gives false.
        return getInt(index) != 0;
    }
}
