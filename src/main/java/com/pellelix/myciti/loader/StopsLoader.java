/*
 * CursorLoader that skips the usual content URI query. Instead, in the background, it runs one
 * fixed SQL string given at construction against the shared read-only database helper.
 */
package com.pellelix.myciti.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.pellelix.myciti.database.provider.MyCitiReadDatabaseHelper;

/**
 * Runs its raw SQL on the read-only database. Restarts come from the fragment that owns it.
 */
public class StopsLoader extends CursorLoader {

    private final String sql;

    public StopsLoader(Context context, String sql) {
        super(context);
        this.sql = sql;
    }

    @Override
    public Cursor loadInBackground() {
        // No selection arguments are passed, so the SQL string must already hold its values.
        Cursor cursor = MyCitiReadDatabaseHelper.getInstance(getContext()).getReadableDatabase().rawQuery(sql, null);
        // Fills the cursor window here, off the main thread.
        cursor.getCount();
        return cursor;
    }
}
