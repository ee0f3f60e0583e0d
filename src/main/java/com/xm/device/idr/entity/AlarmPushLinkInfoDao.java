/*
 * Keeps push-link rows, each holding a device serial number, a push type and a token, in a table
 * that the constructor creates if it is missing. queryRaw turns the rows matched by a
 * caller-supplied SQL tail into AlarmPushLinkInfo objects. insertInTx adds a batch of rows in a
 * single transaction. The DAO uses the database it is given and never closes it.
 */
package com.xm.device.idr.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Table ALARM_PUSH_LINK_INFO (_id, DEV_SN, PUSH_TYPE, TOKEN); made when the DAO is made.
 */
public class AlarmPushLinkInfoDao {
    public static final String TABLENAME = "ALARM_PUSH_LINK_INFO";

    private final SQLiteDatabase mDb;

    public AlarmPushLinkInfoDao(SQLiteDatabase db) {
        mDb = db;
        // IF NOT EXISTS lets a DAO be made on an existing database without losing its rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, DEV_SN TEXT, PUSH_TYPE INTEGER, TOKEN TEXT)");
    }

    /**
     * where: the SQL after the table name, with '?' for each of args ("where DEV_SN=?").
     */
    public List<AlarmPushLinkInfo> queryRaw(String where, String... args) {
        List<AlarmPushLinkInfo> list = new ArrayList<>();
        // The column order here must match the getLong(0), getString(1), getInt(2) and
        // getString(3) reads below.
        Cursor c = mDb.rawQuery("SELECT _id, DEV_SN, PUSH_TYPE, TOKEN FROM " + TABLENAME + " " + where, args);
        try {
            while (c.moveToNext()) {
                list.add(new AlarmPushLinkInfo(c.getLong(0), c.getString(1), c.getInt(2), c.getString(3)));
            }
        } finally {
            // The cursor is closed even when a read throws.
            c.close();
        }
        return list;
    }

    public void insertInTx(AlarmPushLinkInfo... infos) {
        mDb.beginTransaction();
        try {
            for (AlarmPushLinkInfo info : infos) {
                ContentValues values = new ContentValues();
                // A null id leaves _id out, so SQLite assigns the next one; a given id is stored
                // as it is.
                if (info.getId() != null) {
                    values.put("_id", info.getId());
                }
                values.put("DEV_SN", info.getDevSN());
                values.put("PUSH_TYPE", info.getPushType());
                values.put("TOKEN", info.getToken());
                // insertOrThrow throws, for example on a duplicate _id. setTransactionSuccessful
                // is then skipped, and endTransaction rolls back every row of the call.
                mDb.insertOrThrow(TABLENAME, null, values);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }
}
