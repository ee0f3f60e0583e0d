/*
 * Keeps door-bell call records in a table keyed by each call's alarm id. The constructor creates
 * the table if it is missing. queryRaw maps matching rows to CallRecord objects, update and delete
 * match on that id, and insertOrReplaceInTx writes a batch. Every write builds its columns through
 * values(), so all five fields are written each time.
 */
package com.xm.device.idr.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Table CALL_RECORD (_id = the call's alarm id, DEV_SN, RECEIVED, TIME, MSG); made when the DAO
 * is made.
 */
public class CallRecordDao {
    public static final String TABLENAME = "CALL_RECORD";

    private final SQLiteDatabase mDb;

    public CallRecordDao(SQLiteDatabase db) {
        mDb = db;
        // _id has no AUTOINCREMENT, because the id is always taken from the record.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLENAME
                + " (_id INTEGER PRIMARY KEY, DEV_SN TEXT, RECEIVED INTEGER, TIME TEXT, MSG TEXT)");
    }

    /**
     * where: the SQL after the table name, with '?' for each of args ("where DEV_SN=?").
     */
    public List<CallRecord> queryRaw(String where, String... args) {
        List<CallRecord> list = new ArrayList<>();
        // The column order matches the CallRecord constructor arguments read below.
        Cursor c = mDb.rawQuery("SELECT DEV_SN, _id, RECEIVED, TIME, MSG FROM " + TABLENAME + " " + where, args);
        try {
            while (c.moveToNext()) {
                list.add(new CallRecord(c.getString(0), c.getLong(1), c.getInt(2) != 0, c.getString(3), c.getString(4)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void update(CallRecord record) {
        // If no row has this id, nothing changes and no row is inserted.
        mDb.update(TABLENAME, values(record), "_id=?", new String[]{String.valueOf(record.getId())});
    }

    public void delete(CallRecord record) {
        mDb.delete(TABLENAME, "_id=?", new String[]{String.valueOf(record.getId())});
    }

    public void insertOrReplaceInTx(CallRecord... records) {
        mDb.beginTransaction();
        try {
            for (CallRecord record : records) {
                // With CONFLICT_REPLACE, a call whose alarm id is already stored replaces the old
                // row, so saving the same call twice leaves one row.
                mDb.insertWithOnConflict(TABLENAME, null, values(record), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // This is reached only after every record is written. A throw leaves the transaction
            // unmarked, and endTransaction rolls back the whole batch.
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    private static ContentValues values(CallRecord record) {
        ContentValues values = new ContentValues();
        values.put("_id", record.getId());
        values.put("DEV_SN", record.getDevSN());
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and queryRaw reads any
        // nonzero value as true.
        values.put("RECEIVED", record.isReceived() ? 1 : 0);
        values.put("TIME", record.getTime());
        values.put("MSG", record.getMsg());
        return values;
    }
}
