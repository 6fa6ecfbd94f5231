/*
 * Builds a SQL WHERE string and its positional arguments in step, for use with a ContentResolver
 * query, update or delete. Subclasses call the protected add methods, which append a condition
 * with one "?" per value and push the matching argument strings in the same order. Conditions are
 * not joined automatically: callers must call and() or or() between two of them, or the text runs
 * together. T is the subclass type, so chained calls keep returning it.
 */
package com.pellelix.myciti.database.provider.base;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The unchecked cast of this to T is only correct when a subclass passes itself as T, as
 * CardSelection and FareSelection do.
 */
@SuppressWarnings("unchecked")
public abstract class SelectionBuilder<T extends SelectionBuilder<?>> {
    private StringBuilder whereClause = new StringBuilder();
    /**
     * Kept in the same order as the "?" marks in whereClause, since the resolver binds them by
     * position.
     */
    private List<String> selectionArgs = new ArrayList<>(5);

    public T and() {
        whereClause.append(" AND ");
        return (T) this;
    }

    public T or() {
        whereClause.append(" OR ");
        return (T) this;
    }

    public String getSelection() {
        return whereClause.toString();
    }

    public String[] getSelectionArgs() {
        int size = selectionArgs.size();
        // Returns null rather than an empty array when no condition added an argument, e.g. after
        // only an IS NULL test.
        if (size == 0) return null;
        return selectionArgs.toArray(new String[size]);
    }

    /**
     * Joins one LIKE test per pattern with OR inside parentheses, e.g. column c and {"a%","b%"}
     * give "(c LIKE ? OR c LIKE ?)" with arguments "a%" and "b%".
     */
    protected void addLikeAny(String columnName, String[] list) {
        whereClause.append("(");
        for (int i = 0; i < list.length; i++) {
            whereClause.append(columnName).append(" LIKE ?");
            selectionArgs.add(list[i]);
            if (i < list.length - 1)
                whereClause.append(" OR ");
        }
        whereClause.append(")");
    }

    protected void addGreaterThan(String columnName, Object value) {
        whereClause.append(columnName).append(">?");
        selectionArgs.add(toArgString(value));
    }

    /**
     * A null array or a single null element gives IS NULL, no value gives IN (), which matches no
     * row, one value gives =?, and several give IN (?,?,...).
     */
    protected void addCondition(String columnName, Object[] values) {
        whereClause.append(columnName);

        if (values == null) {
            whereClause.append(" IS NULL");
            return;
        }

        switch (values.length) {
            case 0:
                whereClause.append(" IN ()");
                return;
            case 1:
                Object val = values[0];
                if (val == null) {
                    whereClause.append(" IS NULL");
                    return;
                }

                whereClause.append("=?");
                selectionArgs.add(toArgString(val));
                return;
            default:
                whereClause.append(" IN (");
                // For values {3, 7} on column c this builds "c IN (?,?)" and adds arguments "3"
                // and "7".
                for (int i = 0; i < values.length; i++) {
                    whereClause.append("?");
                    if (i < values.length - 1)
                        whereClause.append(",");

                    Object v = values[i];
                    selectionArgs.add(toArgString(v));
                }
                whereClause.append(")");
                break;
        }
    }

    /**
     * Converts a value to the text bound for its "?": a Date becomes its epoch milliseconds, a
     * Boolean becomes 1 or 0, an enum its ordinal, and anything else goes through String.valueOf,
     * e.g. true gives "1".
     */
    private String toArgString(Object value) {
        if (value instanceof Date) {
            value = ((Date) value).getTime();
        } else if (value instanceof Boolean) {
            value = ((Boolean) value) ? 1 : 0;
        } else if (value instanceof Enum) {
            value = ((Enum) value).ordinal();
        }

        return String.valueOf(value);
    }

    /**
     * Turns primitive ids into the Object[] form addCondition takes, e.g. whereId in
     * FareSelection.
     */
    protected Object[] boxInts(int... ids) {
        Object[] result = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = ids[i];
        }
        return result;
    }

    protected Object[] boxLongs(long... ids) {
        Object[] result = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = ids[i];
        }
        return result;
    }

    protected Object[] boxBoolean(Boolean value) {
        return new Object[]{value};
    }

    /**
     * Uses whatever conditions were built so far; with none, selection is empty and args null,
     * passed as they are to the resolver.
     */
    public int delete(ContentResolver resolver) {
        return resolver.delete(getContentUri(), getSelection(), getSelectionArgs());
    }

    public abstract Uri getContentUri();
}
