package com.pellelix.myciti.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.pellelix.myciti.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MapUtilsTest {

    private static void insertStop(SQLiteDatabase db, String name, double lat, double lng) {
        double latRad = Math.toRadians(lat);
        double lngRad = Math.toRadians(lng);
        db.execSQL("INSERT INTO stop VALUES (?, ?, ?, ?, ?)", new Object[]{name,
                Math.cos(latRad), Math.sin(latRad), Math.cos(lngRad), Math.sin(lngRad)});
    }

    @Test
    public void distanceExpressionSortsTheNearestStopFirst() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE stop (name TEXT, cos_lat REAL, sin_lat REAL, cos_lng REAL, sin_lng REAL)");
        insertStop(db, "far", -34.10, 18.80);
        insertStop(db, "near", -33.92, 18.43);
        insertStop(db, "middle", -33.80, 18.50);

        Cursor cursor = db.rawQuery("SELECT name, " + MapUtils.sphericalDistanceFormula(-33.9225, 18.4225)
                + " AS distance FROM stop ORDER BY distance DESC", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("near", cursor.getString(0));
        double km = MapUtils.distanceFromCosine(cursor.getDouble(1));
        assertTrue("near stop is " + km + " km away", km > 0.5 && km < 1.0);
        cursor.moveToNext();
        assertEquals("middle", cursor.getString(0));
        cursor.close();
        db.close();
    }

    @Test
    public void distanceFromCosineIsInKilometres() {
        assertEquals(111.19, MapUtils.distanceFromCosine(Math.cos(Math.toRadians(1))), 0.01);
    }
}
