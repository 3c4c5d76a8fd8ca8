/*
 * SQLite helper for a local JSON cache table that stores a data string under a name.
 */
package com.calvelin.nibazhuang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地JSON缓存库：按name保存一份data
 */
public class NibaDBHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "json_cache";

    private static final String DB_NAME = "niba.db";
    private static final int DB_VERSION = 1;

    public NibaDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on name allows at most one row per name, so a plain insert of a
        // duplicate name fails.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (name TEXT UNIQUE, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every cached row and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
