package com.dorlebex.hitfitpro.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;

/**
 * Base of the raw-SQL DAOs: the application's open database, the last cursor and a reusable
 * ContentValues.
 */
public class BaseDao {

    protected SQLiteDatabase db;
    protected Cursor cursor;
    protected ContentValues contentValues;

    public BaseDao() {
        db = HitFitApplication.getInstance().getDb();
        contentValues = new ContentValues();
    }
}
