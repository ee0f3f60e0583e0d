package com.sydevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xm.device.idr.entity.AlarmPushLinkInfoDao;

/**
 * The phone's database of which device pushes its alarms to which push channel
 * ("alarm_push.db"). getDaoSession hands out the table accessors, each made with the open
 * database; the database is opened once and kept for the life of the app.
 */
public class AlarmPushDataBase extends SQLiteOpenHelper {
    private static final String DB_NAME = "alarm_push.db";
    private static final int DB_VERSION = 1;

    private static DaoSession sDaoSession;

    private AlarmPushDataBase(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each DAO creates its own table ("if not exists") when it is made, since it alone knows
        // its columns.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }

    public static synchronized DaoSession getDaoSession(Context context) {
        if (sDaoSession == null) {
            sDaoSession = new DaoSession(new AlarmPushDataBase(context).getWritableDatabase());
        }
        return sDaoSession;
    }

    /** Accessors of the database's tables. */
    public static class DaoSession {
        private final AlarmPushLinkInfoDao mAlarmPushLinkInfoDao;

        DaoSession(SQLiteDatabase db) {
            mAlarmPushLinkInfoDao = new AlarmPushLinkInfoDao(db);
        }

        public AlarmPushLinkInfoDao getAlarmPushLinkInfoDao() {
            return mAlarmPushLinkInfoDao;
        }
    }
}
