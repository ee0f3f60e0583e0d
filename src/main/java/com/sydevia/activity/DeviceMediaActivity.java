/*
 * Lists the pictures stored on the current device for one chosen day and opens one in a viewer
 * when it is tapped. A search starts once the base class calls createWeakResult, and it starts
 * again on pull-to-refresh, on load-more, or when a new date is picked in the calendar dialog.
 * Each search sends a find-file request through FunSDK, and the results come back in
 * OnFunSDKResult. That method decodes the records into the shared list, sorts them newest first
 * and refreshes the adapter. The oldest record's end time is kept so that load-more can continue
 * the search from that point.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.mobile.base.ErrorManager;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.adapter.DeviceMediaAdapter;
import com.sydevia.devset.IDRBaseActivity;
import com.sydevia.dialog.CalendarDlg;
import com.sydevia.utils.FileDataUtils;
import com.sydevia.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 设备媒体资源
 * */
public class DeviceMediaActivity extends IDRBaseActivity implements ButtonCheck.OnButtonClickListener,
        XTitleBar.OnRightClickListener, CalendarDlg.OnCalendarListener {
    
    private DeviceMediaAdapter mAdapter;
    private MyListView resultList;// 设备上的数据列表.
    /**
     * True only while a pull-to-refresh search is in flight. OnFunSDKResult clears it on any
     * result, success or error, so the next pull is accepted.
     */
    private boolean isRefresh = false;
    /**
     * Guards load-more in the same way as isRefresh guards refresh, and it is cleared on any
     * result.
     */
    private boolean isLoadMore = false;
    
    private XTitleBar mTitle;
    private RelativeLayout mRlEdit;
    private ButtonCheck mBcShare, mBcCancle, mBcSelect, mBcDownload;
    
    /**
     * Shared search date; the calendar dialog, refresh and load-more all read it, and load-more
     * moves it.
     */
    private Calendar calendar;
    private int pictureType = 10;
    /**
     * Rebuilt on each search, so no previous time range carries over into the next request.
     */
    private H264_DVR_FINDINFO findInfo;
    /**
     * The same list instance is given to the adapter, so it is changed in place and then followed
     * by mAdapter.onUpdate().
     */
    private List<H264_DVR_FILE_DATA> list;
    
    /**
     * End time of the oldest record from the last non-empty result; while it is null, load-more
     * does nothing.
     */
    private SDK_SYSTEM_TIME endTime;
    private MyListView.IXListViewListener mPullRefreshListener = new MyListView.IXListViewListener() {
        // Because this starts at 0, the first pull always passes the 10-second throttle below.
        private long _lLastTime = 0;
        
        public void onRefresh() {
            long curTime = System.currentTimeMillis();
            // A pull within 10 s of the last accepted one only hides the indicator. For example,
            // with the last refresh at 0 ms, a pull at 4000 ms is dropped and a pull at 12000 ms
            // searches again.
            if (curTime - _lLastTime <= 10000 && !isRefresh) {
                resultList.stopRefresh();
            } else if (!isRefresh) {
                _lLastTime = curTime;
                
                isRefresh = true;
                // Stops any search still running before the new one is issued.
                FunSDK.StopDevSearchPic(GetId(), GetCurDevId(), 0);
                onSearchPicture(calendar.getTime(), 0);
            }
        }
        
        public void onLoadMore() {
            if (!isLoadMore && endTime != null) {
                isLoadMore = true;
                //时间需要往前移一秒，不然可能会重复搜到相同的文件
                calendar.set(endTime.st_0_year,endTime.st_1_month - 1,endTime.st_2_day,endTime.st_4_hour,endTime.st_5_minute,endTime.st_6_second);
                // For example, if the oldest record ends at 10:15:30, this moves the calendar to
                // 10:15:29, so the search covers 00:00:00 to 10:15:29 of that day.
                calendar.setTimeInMillis(calendar.getTimeInMillis() - 1000);
                // Flag 1 makes initSearchInfo use this exact time as the end of the range instead
                // of the end of the day.
                onSearchPicture(calendar.getTime(), 1);
            } else {
                resultList.stopLoadMore();
            }
        }
    };
    
    @Override
    protected void initActivity() {
        setContentView(R.layout.activity_device_media);
        
        calendar = Calendar.getInstance();
        initView();
        initListener();
    }
    
    @Override
    protected void createWeakResult(boolean isSuccess) {
        // First search, for the current date that calendar held when it was created.
        onSearchPicture(calendar.getTime(), 0);
    }
    
    @Override
    protected void onRestart() {
        // Refreshes the adapter when the user returns, for example from the viewer.
        mAdapter.onUpdate();
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        mAdapter.onDestroy();
        super.onDestroy();
    }
    
    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.device_media_title);
        mRlEdit = (RelativeLayout) findViewById(R.id.device_edit_bottom);
        mBcShare = (ButtonCheck) findViewById(R.id.edit_share);
        mBcCancle = (ButtonCheck) findViewById(R.id.edit_cancle);
        mBcSelect = (ButtonCheck) findViewById(R.id.edit_select);
        mBcDownload = (ButtonCheck) findViewById(R.id.edit_download);
        mBcShare.setOnButtonClick(this);
        mBcCancle.setOnButtonClick(this);
        mBcSelect.setOnButtonClick(this);
        mBcDownload.setOnButtonClick(this);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            public void onLeftclick() {
                finish();
            }
        });
        mTitle.setRightIvClick(this);
        
        resultList = (MyListView) findViewById(R.id.devPicture);
        resultList.setPullLoadEnable(false);
        resultList.setPullRefreshEnable(true);
        list = new ArrayList<H264_DVR_FILE_DATA>();
        mAdapter = new DeviceMediaAdapter(this, resultList, list);
        
        boolean isFishEyeType = SPUtil.getInstance(this).getSettingParam("is_fish" + GetCurDevId(), false);
        mAdapter.setFishEyeType(isFishEyeType);
        resultList.setAdapter(mAdapter);
    }
    
    /**
     * Shows the loading dialog; OnFunSDKResult dismisses it when the result arrives.
     */
    private void onSearchPicture(Date date, int flag) {
        getLoadingDlg().show();
        findInfo = new H264_DVR_FINDINFO();
        findInfo.st_1_nFileType = pictureType;
        initSearchInfo(findInfo, date, 0, flag);
        // The result is reported asynchronously to OnFunSDKResult.
        FunSDK.DevFindFile(GetId(), GetCurDevId(), G.ObjToBytes(findInfo),
                1000, 10000, flag);
    }
    
    /**
     * Builds a range on one day that starts at 00:00:00. With flag 0 the range ends at 23:59:59;
     * with any other flag it ends at the hour, minute and second held in date.
     */
    private void initSearchInfo(H264_DVR_FINDINFO info, Date date, int channel, int flag) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        info.st_2_startTime.st_0_dwYear = c.get(Calendar.YEAR);
        info.st_2_startTime.st_1_dwMonth = c.get(Calendar.MONTH) + 1;
        info.st_2_startTime.st_2_dwDay = c.get(Calendar.DAY_OF_MONTH);
        info.st_2_startTime.st_3_dwHour = 0;
        info.st_2_startTime.st_4_dwMinute = 0;
        info.st_2_startTime.st_5_dwSecond = 0;
        
        info.st_3_endTime.st_0_dwYear = c.get(Calendar.YEAR);
        info.st_3_endTime.st_1_dwMonth = c.get(Calendar.MONTH) + 1;
        info.st_3_endTime.st_2_dwDay = c.get(Calendar.DAY_OF_MONTH);
        //搜索上拉加载更多的时候使用
        if (flag == 0) {
            info.st_3_endTime.st_3_dwHour = 23;
            info.st_3_endTime.st_4_dwMinute = 59;
            info.st_3_endTime.st_5_dwSecond = 59;
        }else {
            info.st_3_endTime.st_3_dwHour = c.get(Calendar.HOUR_OF_DAY);
            info.st_3_endTime.st_4_dwMinute = c.get(Calendar.MINUTE);
            info.st_3_endTime.st_5_dwSecond = c.get(Calendar.SECOND);
        }
        info.st_0_nChannelN0 = channel;
    }
    
    private void initListener() {
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of the list open nothing.
                if (position < list.size()) {
                    H264_DVR_FILE_DATA info = list.get(position);
                    Intent it = new Intent(DeviceMediaActivity.this, DeviceMediaViewActivity.class);
                    // The viewer reads only "fileData"; "item" carries the list position.
                    it.putExtra("item", position);
                    it.putExtra("fileData", info);
                    startActivity(it);
                }
            }
        });
        resultList.setXListViewListener(mPullRefreshListener);
    }
    
    @Override
    protected void onStop() {
        // 停止搜索图片
        FunSDK.StopDevSearchPic(GetId(), GetCurDevId(), 0);
        super.onStop();
    }

    @Override
    public void OnClicked(int id) {
    }
    
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // The pull indicators are reset before the result is checked, so an error does not leave
        // them spinning.
        if (isRefresh) {
            isRefresh = false;
            resultList.stopRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            resultList.stopLoadMore();
        }
        getLoadingDlg().dismiss();
        if (msg.arg1 < 0) {
            // For this code the activity shows a toast and closes. For -400010 it clears the list
            // and shows the empty view. Any other error hides the empty view and goes to
            // ErrorManager.
            if (msg.arg1 == -70153) {
                Toast.makeText(MyApplication.getInstance(), "设备无SD卡", Toast.LENGTH_SHORT).show();
                finish();
            }else if (msg.arg1 == -400010) {
                list.clear();
                mAdapter.onUpdate();
                findViewById(R.id.dev_album_empty).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.dev_album_empty).setVisibility(View.GONE);
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
            }
        } else {
            switch (msg.what) {
                case 5101:
                    // A result with seq 0 replaces the list, and any other seq appends to it.
                    if (list != null && ex.seq == 0) {
                        list.clear();
                    }
                    
                    // arg1 is the record count. Each slot must hold an instance before
                    // G.BytesToObj fills them from pData; for example, arg1 = 3 gives three
                    // records.
                    H264_DVR_FILE_DATA[] datas = new H264_DVR_FILE_DATA[msg.arg1];
                    int i = 0;
                    for (i = 0; i < datas.length; i++) {
                        datas[i] = new H264_DVR_FILE_DATA();
                    }
                    G.BytesToObj(datas, ex.pData);
                    for (i = 0; i < datas.length; i++) {
                        Log.e(TAG, datas[i].toString());
                        list.add(datas[i]);
                    }
                    // 排序
                    Collections.sort(list, new Comparator<H264_DVR_FILE_DATA>() {
                        @Override
                        public int compare(H264_DVR_FILE_DATA left, H264_DVR_FILE_DATA right) {
                            // The order is descending by begin time, so the newest comes first.
                            // Ties are broken by the order number taken from the file name, the
                            // larger first. This makes the last element the oldest, which the
                            // endTime assignment below relies on.
                            int ret = right.st_3_beginTime.getTime(0).compareTo(
                                    left.st_3_beginTime.getTime(0));
                            if (ret == 0) {
                                ret = FileDataUtils.getOrderNum(G.ToString(right.st_2_fileName), 1)
                                - FileDataUtils.getOrderNum(G.ToString(left.st_2_fileName), 1);
                                return ret;
                            }
                            return ret;
                        }
                    });
                    
                    mAdapter.onUpdate();
                    // An empty list gives a toast naming the searched date as yyyy/MM/dd; endTime
                    // then keeps its previous value.
                    if (list.size() <= 0) {
                        Toast.makeText(this, String.format(FunSDK.TS("No_Find_Pic"), XUtils.date2Str("yyyy/MM/dd", calendar.getTime())), Toast.LENGTH_LONG).show();
                    }else {
                        findViewById(R.id.dev_album_empty).setVisibility(View.GONE);
                        endTime = list.get(list.size()-1).st_4_endTime;
                    }
                    break;
                default:
                    break;
            }
        }
        return 0;
    }
    
    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
        switch (bc.getId()) {
            default:
                return false;
        }
    }
    
    @Override
    public void onRightClick() {
        // The dialog starts at the current search date and reports a chosen day through onDate.
        CalendarDlg dialog = new CalendarDlg(this, calendar, "jpg", 0, -1);
        dialog.have_tv.setText(FunSDK.TS("Have_Picture"));
        dialog.no_tv.setText(FunSDK.TS("No_Picture"));
        dialog.setOnCalendarListener(this);
        dialog.onShow();
    }
    
    @Override
    public void onDate(int mediaType, Date date) {
        // A search is made only when the picked date differs from the current calendar time.
        if (calendar.getTime().compareTo(date) != 0) {
            calendar.setTime(date);
            onSearchPicture(calendar.getTime(), 0);
        }
    }
}
