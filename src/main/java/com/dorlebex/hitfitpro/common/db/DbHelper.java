package com.dorlebex.hitfitpro.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app database ("dorlebex.db"). It is both the SQLiteOpenHelper whose
 * getWritableDatabase() the raw-SQL DAOs use and the greenDAO helper whose getWritableDb()
 * HealthDbManager uses; creating the database creates every table of the schema.
 */
public class DbHelper extends DaoMaster.OpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
