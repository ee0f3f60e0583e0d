/*
 * Shows the shared download list from DataCenter as a swipeable list sorted by each entry's start
 * time of day, and lets the user delete, stop, restart or open each download. Clicks on a row go
 * to deleteTask, stopTask or reDownload, and each of these sends an intent to
 * VideoDownLoadService. The service reports back through "com.sydevia.video_download" broadcasts.
 * DownloadReceiver maps each broadcast to a row with seachPosition and pushes the new state into
 * the adapter. mDatas is the same object as DataCenter.Instance().mDownloadList, so sorting or
 * removing here also changes the shared list.
 */
package com.sydevia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.adapter.DownloadTaskAdapter;
import com.sydevia.data.DownloadInfo;
import com.sydevia.service.VideoDownLoadService;
import com.sydevia.utils.Debug;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FileUtils;
import com.sydevia.widget.DividerItemDecoration;
import com.sydevia.widget.SwipeMenuRecyclerView;
import com.sydevia.xinterface.XMOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 文件下载详情Activity
 */
public class DownloadTaskActivity extends BaseActivity implements XMOnClickListener{
    /**
     * Vertical layout manager, given to both the list view and the adapter.
     */
    private LinearLayoutManager mLLManager;
    /**
     * Built in code rather than inflated, then put in the place of the layout's placeholder view.
     */
    private SwipeMenuRecyclerView mListView;
    private DownloadTaskAdapter mAdapter;
    /**
     * Row positions in this list are the positions used by every click handler and by the
     * receiver.
     */
    private ArrayList<DownloadInfo> mDatas;
    /**
     * Stays null until initData registers it, and goes back to null after onDestroy unregisters
     * it, so only one receiver is registered at a time.
     */
    private DownloadReceiver mReceiver;
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_download_task);
        initLayout();
        initData();
    }

    /**
     * Creates the swipe list, gives it the placeholder's layout params, inserts it into layoutRoot
     * and then removes the placeholder, so the new list takes over the placeholder's size and
     * rules.
     */
    private void initLayout() {
        XTitleBar title = (XTitleBar)findViewById(R.id.download_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
            	finish();
            }
        });
        mLLManager = new LinearLayoutManager(DownloadTaskActivity.this);
        mLLManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView = new SwipeMenuRecyclerView(DownloadTaskActivity.this);
        //-- 取出布局中占位控件的布局参数start--
        ViewGroup.LayoutParams mLayoutParams = findViewById(R.id.file_download_list).getLayoutParams();
        mListView.setLayoutParams(mLayoutParams);
        mListView.setLayoutManager(mLLManager);
        mListView.setOpenInterpolator(new BounceInterpolator());
        mListView.setCloseInterpolator(new BounceInterpolator());
        mListView.addItemDecoration(new DividerItemDecoration(
                DownloadTaskActivity.this,mLLManager.getOrientation()));
        ((RelativeLayout)findViewById(R.id.layoutRoot)).addView(mListView,1);
        mListView.setSwipeDirection(1);
        //-- end --
        ((RelativeLayout)findViewById(R.id.layoutRoot)).removeView(findViewById(R.id.file_download_list));
    }

    /**
     * Registers the progress receiver, sorts the shared list, binds the adapter and redraws every
     * row from its stored state.
     */
    private void initData() {
        if(mReceiver == null){
            mReceiver = new DownloadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sydevia.video_download");
            registerReceiver(mReceiver,filter);
        }
        // The cast keeps the reference, so mDatas and the DataCenter list are one object and later
        // removals affect both.
        mDatas = (ArrayList<DownloadInfo>) DataCenter.Instance().mDownloadList;
        if(mDatas != null){
            Collections.sort(mDatas, new Comparator<DownloadInfo>() {
                @Override
                public int compare(DownloadInfo lhs, DownloadInfo rhs) {
                    // Each entry's getObj() must be an H264_DVR_FILE_DATA or the cast throws; rows
                    // are ordered by the natural compareTo of their start-of-day values.
                    return ((H264_DVR_FILE_DATA) lhs.getObj()).
                            getStartTimeOfDay().compareTo(((H264_DVR_FILE_DATA) rhs.getObj()).
                            getStartTimeOfDay());
                }
            });
        }
        mAdapter = new DownloadTaskAdapter(this,mDatas,mListView,mLLManager);
        mAdapter.setXMOnClickListener(this);
        mListView.setAdapter(mAdapter);
        //状态刷新一遍
        for(int i=0;i<mDatas.size();i++){
            // Applies the state stored in each DownloadInfo to its row, so the rows match the list
            // when the screen opens.
            mAdapter.downloadState(i);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity comes back with a new intent, every row is re-evaluated and then the
        // whole list is redrawn.
        super.onNewIntent(intent);
        //状态刷新一遍
        for(int i=0;i<mDatas.size();i++){
            mAdapter.downloadState(i);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnClicked(int id) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    /**
     * Scans the shared list in order and returns the index of the first entry whose file name
     * matches under StringUtils.contrast, or -1. For example, for the list [a, b, c] and the name
     * "b" it returns 1. Because mDatas is the same list, that index is also valid there.
     */
    public static int seachPosition(String fileName) {
        int position = 0;
        // Locks the shared list, so the scan does not overlap with other code that synchronizes on
        // the same object.
        synchronized (DataCenter.Instance().mDownloadList) {
            for (DownloadInfo info : DataCenter.Instance().mDownloadList) {
                if (StringUtils.contrast(info.getFileName(), fileName)) {
                    return position;
                }
                position++;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
        unregisterReceiver(mReceiver);
        mReceiver = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v, int position) {
        if(v.getId() == R.id.btDelete){
            deleteTask(position);
        }else if(v.getId() == R.id.iv_download_ctrl){
            // 6、7、4 状态重新下载，3 为下载完成
            if(mDatas.get(position).getDownloadState() == 6
                    || mDatas.get(position).getDownloadState() == 7
                    || mDatas.get(position).getDownloadState() == 4){
                reDownload(position);
            }else if(mDatas.get(position).getDownloadState() == 3){
                String fileName = mDatas.get(position).getFileName();
                Debug.E(TAG,"FileName:"+fileName);
                if(fileName.endsWith(".mp4")){
                    // A null result from MediaGetDecParam sends the .mp4 to an outside player.
                    // Otherwise the file opens in LocalVideoActivity if it exists.
                    if(FunSDK.MediaGetDecParam(fileName) == null)
                    {
                        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = null;
                        if(Build.VERSION.SDK_INT >= 24 ){
                            uri = FileProvider.getUriForFile(this, this.getPackageName()
                                    + ".fileProvider", new File(mDatas.get(position).getFileName()));
                            videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }else{
                            uri = Uri.parse("file://" + mDatas.get(position).getFileName());
                        }
                        videoIntent.setDataAndType(uri, "video/mp4");
                        startActivity(videoIntent);
                        return;
                    }
                    if (FileUtils.isFileExists(fileName) > 0) {
                        Intent it = new Intent(this, LocalVideoActivity.class);
                        // LocalVideoActivity takes an array of paths under "filePaths"; here it
                        // holds one path.
                        String[] files =new String[1];
                        files[0] = fileName;
                        it.putExtra("filePaths", files);
                        startActivity(it);
                    }else{
                        Toast.makeText(this, FunSDK.TS("File_Not_Exist"),Toast.LENGTH_SHORT).show();
                    }
                }else if(fileName.endsWith(".fvideo")){
                    if(FileUtils.isFileExists(fileName)>0){
                        Intent it = new Intent(this, LocalVideoActivity.class);
                        String[] files =new String[1];
                        files[0] = fileName;
                        it.putExtra("filePaths", files);
                        startActivity(it);
                    }else{
                        Toast.makeText(this, FunSDK.TS("File_Not_Exist"),Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                stopTask(position);
            }
        }
    }

    @Override
    public void onClick(int type, int position) {

    }

    /**
     * Asks the service to stop this entry, then removes it from mDatas, and so from the DataCenter
     * list, and redraws everything. The intent reads the entry before removal because the index is
     * no longer valid afterwards.
     */
    private void deleteTask(int index){
        Intent it = new Intent(this, VideoDownLoadService.class);
        it.putExtra("download_info",mDatas.get(index));
        it.putExtra("download_stop",true);
        startService(it);

        mDatas.remove(index);
        mAdapter.notifyDataSetChanged();
        Toast.makeText(this,FunSDK.TS("Delete_S"),Toast.LENGTH_SHORT).show();
    }
    private void reDownload(int index){
        DownloadInfo info = mDatas.get(index);
        if(info != null){
            // Resets state to -1 and progress to 0. The intent carries no stop flag, so the
            // service treats it as a new start.
            info.setDownloadState(-1);
            info.setProgress(0);
            Intent intent = new Intent(this, VideoDownLoadService.class);
            intent.putExtra("download_info",info);
            startService(intent);
            mAdapter.downloadState(index);
        }
    }
    /**
     * Sends the stop request, then marks the entry locally without waiting for the service.
     */
    private void stopTask(int index){
        Intent it = new Intent(this, VideoDownLoadService.class);
        it.putExtra("download_info",mDatas.get(index));
        it.putExtra("download_stop",true);
        startService(it);
        DownloadInfo info = mDatas.get(index);
        if(info != null){
            //先终止下载
            info.setDownloadState(4);
            info.setProgress(0);
            mAdapter.downloadState(index);
        }
    }


    /**
     * Kept non-static so it can reach mDatas and mAdapter.
     */
    public class DownloadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String fileName = intent.getStringExtra("download_fileName");
            //通过对比找到order
            int order = DownloadTaskActivity.seachPosition(fileName);
            Debug.E(TAG,"position:"+order);
            // Broadcasts for names no longer in the list, such as deleted tasks, are ignored.
            if(order<0||order>=mDatas.size()){
                return;
            }
            // If the status or progress extra is missing, it reads as 0.
            int status = intent.getIntExtra("download_status",0);
            int progress = intent.getIntExtra("download_progress",0);
            mDatas.get(order).setProgress(progress);
            mDatas.get(order).setDownloadState(status);
             if(status == 3) {
                // On completion, FileUpdate is told the finished file's name before the row is
                // redrawn.
                FileUpdate.getInstance().onUpdateVideoFile(1, fileName);
             }
            mAdapter.downloadState(order);

        }
    }
}
