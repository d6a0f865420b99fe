/*
 * Gives every data source one shared SQLite helper for the database "dmp.db", which they lock on
 * and open through. The overridden getters record the last handle they return, so isOpen can
 * report on it. A new database gets both tables, and an upgrade runs each schema step that the old
 * version still lacks.
 */
package com.zenlatix.amrbase.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private SQLiteDatabase currentDatabase;
    private static DBHelper singleton;
    private static final String DATABASE_NAME = "dmp.db";
    /**
     * Raising this number makes SQLite call onUpgrade with the stored version as oldVersion.
     */
    private static final int DATABASE_VERSION = 54;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DBHelper getSingleton() {
        return getSingleton(null);
    }

    /**
     * The first call builds the instance and fixes its context; getSingleton() passes null, so if
     * it runs first the helper is built with a null context.
     */
    public static synchronized DBHelper getSingleton(Context context) {
        if (singleton == null) {
            singleton = new DBHelper(context);
        }
        return singleton;
    }

    /**
     * currentDatabase is null, and the helper not open, until getReadableDatabase or
     * getWritableDatabase has run.
     */
    public boolean isOpen() {
        return currentDatabase != null && currentDatabase.isOpen();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        currentDatabase = super.getReadableDatabase();
        return currentDatabase;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        currentDatabase = super.getWritableDatabase();
        return currentDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        EntityDataSource.onCreate(database);
        EntityAttributeDataSource.onCreate(database);
    }

    // Applies the schema changes step by step from the old version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are ordered and run in turn: from 52, the version column is added and then the
        // attribute table is created; from 53, only the attribute table is created.
        if (oldVersion <= 52) {
            EntityDataSource.onUpgradeAddVersion(db);
        }
        if (oldVersion <= 53) {
            EntityAttributeDataSource.onCreate(db);
        }
    }
}
