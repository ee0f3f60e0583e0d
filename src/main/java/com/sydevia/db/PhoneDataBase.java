package com.sydevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one of the app's databases on the phone (version 1). Each DAO creates its own table
 * ("if not exists") when it is made, since it alone knows its columns.
 */
public class PhoneDataBase extends SQLiteOpenHelper {

    private PhoneDataBase(Context context, String name) {
        super(context.getApplicationContext(), name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }

    public static SQLiteDatabase open(Context context, String name) {
        return new PhoneDataBase(context, name).getWritableDatabase();
    }
}
