/*
 * Describes the service_update table for content-provider callers: the URI that addresses it, the
 * bare column names, and a projection whose entries are qualified with the table name. Query and
 * cursor code combines these constants, so a column renamed here must still match the provider's
 * schema.
 */
package com.pellelix.myciti.database.provider.serviceupdate;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class ServiceUpdateContract implements BaseColumns {

    /**
     * Uses the provider authority without the .read suffix that the stop and timetable contracts
     * use.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pellelix.myciti.provider/service_update");

    /**
     * Convenience constant for {@link BaseColumns#_ID}.
     */
    public static final String ID = _ID;

    /**
     * Each entry is qualified as service_update.column, and only the key gets an AS alias, so its
     * result column is named plain _id.
     */
    public static final String[] PROJECTION = new String[]{
            "service_update." + ID + " AS " + ID,
            "service_update." + Columns.DELETED,
            "service_update." + Columns.PROVIDER_ID,
            "service_update." + Columns.PROVIDER,
            "service_update." + Columns.PROVIDER_CREATED_AT,
            "service_update." + Columns.CREATED_AT,
            "service_update." + Columns.AUTHOR_NAME,
            "service_update." + Columns.AUTHOR_PROFILE_IMAGE_URL,
            "service_update." + Columns.TEXT,
    };


    public interface Columns {
        /**
         * Primary key.
         */
        String ID = BaseColumns._ID;
        String DELETED = "deleted";
        String PROVIDER_ID = "provider_id";
        String PROVIDER = "provider";
        String PROVIDER_CREATED_AT = "provider_created_at";
        String CREATED_AT = "created_at";
        String AUTHOR_NAME = "author_name";
        String AUTHOR_PROFILE_IMAGE_URL = "author_profile_image_url";
        String TEXT = "text";
    }

    /**
     * Holds the bare column names, filled once by the static block below when the class loads.
     */
    private static final Set<String> COLUMNS = new HashSet<>();

    static {
        COLUMNS.add(Columns.ID);
        COLUMNS.add(Columns.DELETED);
        COLUMNS.add(Columns.PROVIDER_ID);
        COLUMNS.add(Columns.PROVIDER);
        COLUMNS.add(Columns.PROVIDER_CREATED_AT);
        COLUMNS.add(Columns.CREATED_AT);
        COLUMNS.add(Columns.AUTHOR_NAME);
        COLUMNS.add(Columns.AUTHOR_PROFILE_IMAGE_URL);
        COLUMNS.add(Columns.TEXT);
    }
}
