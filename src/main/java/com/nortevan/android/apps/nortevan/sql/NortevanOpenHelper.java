/*
 * Opens the nortevan.db SQLite file through Android's SQLiteOpenHelper. On first open it calls
 * onCreate, which runs five CREATE strings from DatabaseMetadata. When the stored version is below
 * DatabaseMetadata.VERSION it calls onUpgrade, which drops those five tables and rebuilds them,
 * discarding their rows.
 */
package com.nortevan.android.apps.nortevan.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NortevanOpenHelper extends SQLiteOpenHelper {

    public NortevanOpenHelper(Context context) {
        super(context, DatabaseMetadata.NAME, null, DatabaseMetadata.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseMetadata.OFFERS_CREATE);
        db.execSQL(DatabaseMetadata.ISSUED_OFFERS_CREATE);
        db.execSQL(DatabaseMetadata.PAYMENTS_CREATE);
        db.execSQL(DatabaseMetadata.COMMERCES_CREATE);
        db.execSQL(DatabaseMetadata.COMMENTS_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(NortevanOpenHelper.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseMetadata.OFFERS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseMetadata.ISSUED_OFFERS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseMetadata.PAYMENTS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseMetadata.COMMERCES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseMetadata.COMMENTS_TABLE);
        // Rebuilding through onCreate leaves an upgraded database identical to a fresh install. IF
        // EXISTS lets each drop succeed even when that table is absent.
        onCreate(db);
    }

}
