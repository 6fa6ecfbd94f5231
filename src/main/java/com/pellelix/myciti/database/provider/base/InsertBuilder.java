/*
 * Base for the per-table value builders: subclasses put column values into the shared
 * ContentValues, then insert sends them to their table's content URI through a ContentResolver.
 */
package com.pellelix.myciti.database.provider.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public abstract class InsertBuilder {
    /**
     * Subclass setters write here; a second put for the same column replaces the first.
     */
    protected ContentValues values = new ContentValues();

    public abstract Uri getContentUri();

    public Uri insert(ContentResolver resolver) {
        return resolver.insert(getContentUri(), getValues());
    }

    public ContentValues getValues() {
        return values;
    }
}
