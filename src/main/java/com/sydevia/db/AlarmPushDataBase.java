package com.sydevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xm.device.idr.entity.AlarmPushLinkInfoDao;

/**
 * The phone's database of which device pushes its alarms to which push channel
 * ("alarm_push.db"). getDaoSession hands out the table accessors, each made with the open
 * database; the database is opened once and kept for the life of the app.
 */
public class AlarmPushDataBase {
    private static DaoSession sDaoSession;

    public static synchronized DaoSession getDaoSession(Context context) {
        if (sDaoSession == null) {
            sDaoSession = new DaoSession(PhoneDataBase.open(context, "alarm_push.db"));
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
