/*
 * Reads and writes CallRecord rows through the DAO session from IDRDataBase. getReceivedCalls
 * loads one device's records and deletes those older than a cutoff time; saveReceivedCalls updates
 * or inserts one record on a new background thread.
 */
package com.xm.device.idr.model;

import android.content.Context;

import com.xm.device.idr.db.IDRDataBase;
import com.xm.device.idr.entity.CallRecord;
import com.xm.device.idr.entity.CallRecordDao;

import java.util.List;

public class IDRCallRecordModel {

    private String mDevSN;

    public IDRCallRecordModel(String devSN) {
        mDevSN = devSN;
    }

    /**
     * Times are compared as strings, so they must sort correctly as text; "9" sorts after "10", so
     * fixed-width fields are needed.
     */
    public static List<CallRecord> getReceivedCalls(Context context, String devSN, String earliestTime) {
        CallRecordDao callRecordDao = IDRDataBase.getDaoSession(context).getCallRecordDao();
        List<CallRecord> callRecords = callRecordDao.queryRaw("where DEV_SN=?", devSN);
        int size = callRecords.size();
        // Walking backward keeps remove(i) from shifting the indices not yet visited.
        for (int i = size - 1; i >= 0; i--) {
            CallRecord callRecord = callRecords.get(i);
            if (callRecord.getTime().compareTo(earliestTime) < 0) {
                // Old rows are deleted from the database as well as dropped from the returned
                // list.
                callRecordDao.delete(callRecord);
                callRecords.remove(i);
            }
        }
        return callRecords;
    }

    /**
     * Returns at once; the write happens later on its own thread, each call starts a new thread,
     * and no result is reported back.
     */
    public void saveReceivedCalls(final Context context, final long id, final String time) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CallRecordDao callRecordDao = IDRDataBase.getDaoSession(context).getCallRecordDao();
                CallRecord callRecord = new CallRecord(mDevSN, id, true, time, "");
                List<CallRecord> callRecords = callRecordDao.queryRaw("where DEV_SN=? and _id = ?", mDevSN, id + "");
                // A row matching both serial and id is updated; otherwise the record is inserted,
                // replacing any row with the same key.
                if (callRecords != null && callRecords.size() != 0) {
                    callRecordDao.update(callRecord);
                } else {
                    callRecordDao.insertOrReplaceInTx(callRecord);
                }
            }
        }).start();

    }

}
