package com.xm.device.idr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sydevia.db.PhoneDataBase;
import com.xm.device.idr.entity.CallRecordDao;

/**
 * The phone's door-bell database ("idr.db"): the calls received from door bells. It is opened
 * once and kept for the life of the app.
 */
public class IDRDataBase {
    private static DaoSession sDaoSession;

    public static synchronized DaoSession getDaoSession(Context context) {
        if (sDaoSession == null) {
            sDaoSession = new DaoSession(PhoneDataBase.open(context, "idr.db"));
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
