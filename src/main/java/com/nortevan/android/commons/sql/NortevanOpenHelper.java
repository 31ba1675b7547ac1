/*
 * Opens the local SQLite database under DatabaseMetadata.NAME and VERSION. For a new database
 * file, onCreate runs the five CREATE statements for offers, issued offers, payments, commerces
 * and comments; when the stored version is lower than VERSION, onUpgrade drops those five tables
 * and calls onCreate again, so no rows survive an upgrade and there are no migration steps.
 */
package com.nortevan.android.commons.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NortevanOpenHelper extends SQLiteOpenHelper {



    public NortevanOpenHelper(Context context) {
        // A null CursorFactory makes queries return the default SQLiteCursor.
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
        Log.w(NortevanOpenHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps a drop from failing when a table is absent, e.g. one that an older
        // schema never created.
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseMetadata.OFFERS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseMetadata.ISSUED_OFFERS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseMetadata.PAYMENTS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseMetadata.COMMERCES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseMetadata.COMMENTS_TABLE);

        // Create the tables again
        onCreate(db);
    }
}
