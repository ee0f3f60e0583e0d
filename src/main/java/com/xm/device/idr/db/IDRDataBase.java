package com.xm.device.idr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xm.device.idr.entity.CallRecordDao;

/**
 * The phone's door-bell database ("idr.db"): the calls received from door bells. It is opened
 * once and kept for the life of the app.
 */
public class IDRDataBase extends SQLiteOpenHelper {
    private static final String DB_NAME = "idr.db";
    private static final int DB_VERSION = 1;

    private static DaoSession sDaoSession;

    private IDRDataBase(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each DAO creates its own table when it is made.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }

    public static synchronized DaoSession getDaoSession(Context context) {
        if (sDaoSession == null) {
            sDaoSession = new DaoSession(new IDRDataBase(context).getWritableDatabase());
        }
        return sDaoSession;
    }

    /** Accessors of the database's tables. */
    public static class DaoSession {
        private final CallRecordDao mCallRecordDao;

        DaoSession(SQLiteDatabase db) {
            mCallRecordDao = new CallRecordDao(db);
        }

        public CallRecordDao getCallRecordDao() {
            return mCallRecordDao;
        }
    }
}
