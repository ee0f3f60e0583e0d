/*
 * Turns one day of record data into entries for a timeline list. mDatas holds 144 rows. setData
 * groups consecutive rows into one map per time unit, with "data" holding the rows and "time" a
 * label, and pads mList with empty maps at both ends. changeInterval and changeRecordType both
 * rebuild mList from mDatas. changeRecordType then clears nibbles in copied rows so that only one
 * kind of record remains.
 */
package com.sydevia.model;

import android.util.Log;

import com.mobile.utils.TimeUtils;
import com.ui.controls.data.RecordInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBackByTimeModel
{

    public static final int SLIDE_STOP = 0;

    public static final int SLIDE_START = 1;

    public static final int SLIDE_SCROLL = 2;

    public static final int TIME_UNIT = 60;

    /**
     * 24 * 60 = 1440. Divided by mTimeUnit, it gives the number of groups: 24 for the default of
     * 60.
     */
    public static final int DAY_SECONDS = 24 * 60;

    public static final int MN_COUNT = 8;

    public Calendar mCalendar;

    // 一天的录像数据，每组 10 个单位
    public char[][] mDatas = new char[144][];

    // 单位时间刻度，默认 60
    public int mTimeUnit = TIME_UNIT;

    /**
     * Number of empty padding maps; half go before the groups and half after.
     */
    public int mCount = 8;

    public int mMinutes = 0;

    public int mSecond = 0;

    public List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    public Map<String, Object> mMap;

    public List<Map<String, Object>> mTempList = new ArrayList<Map<String, Object>>();

    public void setData(char[][] datas)
    {
        mList.clear();
        this.mDatas = datas;

        // All 144 rows are covered only when mTimeUnit is a multiple of 10 that divides 1440: 60
        // gives 24 groups of 6 rows, and 30 gives 48 groups of 3. datas needs at least group *
        // teeth rows.
        int group = DAY_SECONDS / mTimeUnit;
        int teeth = mTimeUnit / 10;// 默认六个刻度10秒一个 teeth是一组的数量
        // 所以第一个是空白
        for (int i = 0; i < mCount / 2; i++)
        {
            mMap = new HashMap<String, Object>();
            mList.add(mMap);
        }
        for (int i = 0; i < group; i++)
        {
            // For i = 2 and a unit of 60, the value passed is 7200.
            String s = TimeUtils.formatTimes(mTimeUnit * i * 60);
            System.out.println("time:" + s);
            char[][] org = new char[teeth][];
            mMap = new HashMap<String, Object>();
            for (int j = 0; j < teeth; j++)
            {
                org[j] = datas[teeth * i + j];
            }
            mMap.put("data", org);
            mMap.put("time", s);
            mList.add(mMap);
        }
        for (int i = 0; i < mCount / 2; i++)
        {
            mMap = new HashMap<String, Object>();
            mList.add(mMap);
        }
    }

    public char[][] getData()
    {
        return mDatas;
    }

    public void clearData()
    {
        // mDatas is kept, so a later setData or changeInterval can rebuild the list.
        mList.clear();
        mSecond = 0;
        mMinutes = 0;
    }

    // 修改单位时间刻度
    public void changeInterval(int minutes)
    {
        mTimeUnit = minutes;
        setData(mDatas);
    }

    @Deprecated
    public void changeRecordType(int type)
    {
        // mTempList holds the same map objects as mList, so the changes below show up in mList
        // too.
        mTempList.clear();
        setData(mDatas);
        mTempList.addAll(mList);

        // 同时change 无数据的录像 即全部录像
        if (type == 0)
        {
            return;
        }

        for (Map<String, Object> map : mTempList)
        {
            // The rows are copied before clearing nibbles, so mDatas keeps the full record data and
            // a later call with type 0 restores it.
            char[][] mRecordInfos = (char[][]) map.get("data");
            if (mRecordInfos == null || mRecordInfos.length <= 0)
            {
                continue;
            }
            for (int k = 0; k < mRecordInfos.length; k++)
            {
                mRecordInfos[k] = mRecordInfos[k].clone();
            }

            int index = 0;
            for (char[] recordInfos : mRecordInfos)
            {
                for (int i = 0; i < recordInfos.length; i++, index++)
                {

                    // Each char holds two slots, one per nibble. A nibble of 2, 3 or 4 is one
                    // kind, and any other non-zero value below color_type.length is the other.
                    // Type 2 clears the first kind and type 1 clears the second. If color_type has
                    // more than 3 entries, 0x23 becomes 0x00 with type 2 and stays 0x23 with type
                    // 1.
                    int value = (0x000F & recordInfos[i]);
                    Log.e("PlayBackTimeModel", (int) recordInfos[i] + " old   " + type);
                    // low bit
                    if (value >= RecordInfo.color_type.length || value <= 0)
                    {
                    }
                    else if (value == 2 || value == 3 || value == 4)
                    {
                        // 不是传入的值 则删除
                        if (type == 2)
                        {
                            recordInfos[i] &= 0x00F0;
                        }
                    }
                    else
                    {
                        // 不是传入的值 则删除
                        if (type == 1)
                        {
                            recordInfos[i] &= 0x00F0;
                        }
                    }

                    // The high nibble is shifted down by 4 and tested the same way. It is cleared
                    // with mask 0x000F, so the low nibble's result is kept.
                    int value2 = ((0x00F0 & recordInfos[i]) >> 4);
                    // high bit
                    if (value2 >= RecordInfo.color_type.length || value2 <= 0)
                    {

                    }
                    else if (value2 == 2 || value2 == 3 || value2 == 4)
                    {
                        // 不是传入的值 则删除
                        if (type == 2)
                        {
                            recordInfos[i] &= 0x000F;
                        }
                    }
                    else
                    {
                        // 不是传入的值 则删除
                        if (type == 1)
                        {
                            recordInfos[i] &= 0x000F;
                        }
                    }
                    Log.e("PlayBackTimeModel", (int) recordInfos[i] + "");
                }
            }
        }
    }

    /** 清空录像状况 */
    public char[][] getDataNoRecord()
    {
        // 144 rows of 5 zero chars, the shape used for a day with no recordings.
        char[][] data = new char[144][5];
        for (int i = 0; i < data.length; i++)
        {
            for (int j = 0; j < data[i].length; j++)
            {
                data[i][j] = (char) 0;
            }
        }
        return data;
    }
}
