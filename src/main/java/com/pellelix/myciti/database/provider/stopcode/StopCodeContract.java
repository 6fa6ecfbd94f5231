/*
 * Describes the stop_code table, which links a stop code to a stop_id and a user_stop_id. It gives
 * the URI, the bare column names and a table-qualified projection that StopCodeQuery,
 * StopCodeCursor and StopCodeUpdate build on.
 */
package com.pellelix.myciti.database.provider.stopcode;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class StopCodeContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.pellelix.myciti.provider/stop_code");

    /**
     * Convenience constant for {@link BaseColumns#_ID}.
     */
    public static final String ID = _ID;

    /**
     * The key is aliased AS _id; the other entries keep the stop_code. prefix, the same prefix
     * StopCodeQuery uses in its conditions.
     */
    public static final String[] PROJECTION = new String[]{
            "stop_code." + ID + " AS " + ID,
            "stop_code." + Columns.STOP_CODE,
            "stop_code." + Columns.STOP_ID,
            "stop_code." + Columns.USER_STOP_ID,
    };


    public interface Columns {
        /**
         * Primary key.
         */
        String ID = BaseColumns._ID;
        String STOP_CODE = "stop_code";
        String STOP_ID = "stop_id";
        String USER_STOP_ID = "user_stop_id";
    }

    private static final Set<String> COLUMNS = new HashSet<>();

    static {
        COLUMNS.add(Columns.ID);
        COLUMNS.add(Columns.STOP_CODE);
        COLUMNS.add(Columns.STOP_ID);
        COLUMNS.add(Columns.USER_STOP_ID);
    }
}
