/*
 * Guice module that keeps a context for datastore setup, while its configure adds no bindings to
 * the injector.
 */
package com.nortevan.android.apps.nortevan.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.AbstractModule;
import com.nortevan.android.apps.nortevan.sql.NortevanOpenHelper;
import com.nortevan.android.apps.nortevan.sql.dao.OfferDao;

public class DatastoreModule extends AbstractModule {

    private Context mContext;
    private SQLiteDatabase db;
    private OfferDao offerDao;

    public DatastoreModule(Context context) {
        mContext = context;
    }

    @Override
    protected void configure() {
    }

    /**
     * Opens a writable SQLite database through the app's open helper and builds an OfferDao on the
     * same context, keeping both in fields.
     */
    private void initDao() {
        NortevanOpenHelper openHelper = new NortevanOpenHelper(mContext);
        db = openHelper.getWritableDatabase();
        offerDao = new OfferDao(mContext);
    }

}
