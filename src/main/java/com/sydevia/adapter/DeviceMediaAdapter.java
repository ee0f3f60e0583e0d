/*
 * Shows a device's media files as list rows with file name, start time and a thumbnail, keeping
 * decoded thumbnails in a memory cache keyed by list position. Scroll events start background
 * threads that walk the visible range. Each thread decodes a thumbnail or full picture already in
 * the device temp folder, caches it and posts the position to a main-thread handler. When neither
 * file exists, it asks FunSDK to download a compressed picture, which arrives in OnFunSDKResult.
 * Rows are matched to positions through the ImageView tag set in getView, and onDestroy must be
 * called to end the SDK registration made at construction.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPCompressPicBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.xm.csee.R;
import com.sydevia.utils.DataUtils;
import com.sydevia.utils.FileUtils;
import com.sydevia.widget.MyListView;

import java.io.File;
import java.util.List;

/**
 * 设备媒体文件列表适配器
 */
public class DeviceMediaAdapter extends ImageBaseAdapter implements AbsListView.OnScrollListener, IFunSDKResult {
    /** 上下文 */
    private Context context;
    /** 界面布局 */
    private LayoutInflater inflater;
    /** 图片容器 */
    private MyListView listView;
    /** 图片数据 */
    private List<H264_DVR_FILE_DATA> list;
    /**
     * Request body for the compressed-picture download; every download sets PicName on this one
     * shared object, so it is guarded by synchronized.
     */
    private OPCompressPicBean opCompressPic;
    private String deviceId;
    /**
     * Handle from FunSDK.RegUser, used to send download requests and to unregister in onDestroy.
     */
    private int userId;

    /** 屏幕上第一个图片索引 */
    private int mFirstVisibleItem;
    /** 屏幕上图片数量 */
    private int mVisibleItemCount;

    /** 是否鱼眼类型 */
    private boolean isFishEyeType = false;

    /**
     * The list is kept by reference, so callers that change it must call notifyDataSetChanged or
     * onUpdate.
     */
    public DeviceMediaAdapter(Context context, MyListView listView, List<H264_DVR_FILE_DATA> list) {
        this.context = context;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
        this.list = list;

        initData();
    }

    private void initData() {
        // Registers this adapter so FunSDK results are delivered to OnFunSDKResult.
        userId = FunSDK.RegUser(this);
        deviceId = DataCenter.Instance().strOptDevID;

        // The adapter becomes the list's scroll listener, because thumbnail loading is driven only
        // by scroll events and onUpdate.
        listView.setOnScrollListener(this);
        opCompressPic = new OPCompressPicBean();
        // Downloaded thumbnails are asked for at 160 by 100.
        opCompressPic.Width = 160;
        opCompressPic.Height = 100;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        H264_DVR_FILE_DATA info = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_device_media, parent, false);

            holder = new ViewHolder();
            holder.baseLayout = convertView.findViewById(R.id.rl_push_result_layout);
            holder.image = convertView.findViewById(R.id.iv_push_result_checked);
            holder.id = convertView.findViewById(R.id.tv_push_result_id);
            holder.time = convertView.findViewById(R.id.tv_push_result_time);
            holder.status = convertView.findViewById(R.id.tv_push_result_status);
            holder.coverView = convertView.findViewById(R.id.fish_eye_cover);

            // The holder is stored on the row so recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String time = "";

        if (info != null) {
            holder.baseLayout.setVisibility(View.VISIBLE);
            if (XUtils.notEmpty(info.getStartTimeOfDay())) {
                time = info.getStartTimeOfDay();
            }
            // The position tag lets loaders find the right ImageView later with findViewWithTag; a
            // recycled row takes the new position, so stale results no longer match it.
            holder.image.setTag(position);
            holder.time.setText(time);

            holder.id.setText(G.ToString(info.st_2_fileName));

            Bitmap bitmap = getBitmapFromMemCache(position);
            if (bitmap != null) {
                holder.image.setImageBitmap(bitmap);
            } else {
                // Rows without a cached bitmap show a plain placeholder color until a loader fills
                // them in.
                holder.image.setImageResource(R.color.thumbnail_bg_color);
            }
        } else {
            // INVISIBLE keeps the row's height, so a null entry leaves a blank slot.
            holder.baseLayout.setVisibility(View.INVISIBLE);
        }

        if (isFishEyeType()) {
            holder.coverView.setVisibility(View.VISIBLE);
        } else {
            holder.coverView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @SuppressWarnings("deprecation")
    private Drawable setTopDrawable(int src) {
        Drawable topDrawable = context.getResources().getDrawable(src);
        // Bounds are set to the drawable's minimum size, which compound-drawable setters need
        // before drawing.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        return topDrawable;
    }

    class ViewHolder {
        RelativeLayout baseLayout;
        ImageView image;
        TextView id;
        TextView time;
        TextView event;
        TextView status;
        ImageView coverView;
    }

    public void onUpdate() {
        // Clears every cached bitmap first, so each row is decoded or downloaded again.
        removeBitmapAllFromMemCache();
        if (isFirstEnterThisActivity) {
            // Before the first scroll callback has started loading, this runs on the caller's
            // thread.
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
        } else {
            setBitmaps();
        }
        notifyDataSetChanged();
    }

    private void setBitmaps() {
        new Thread(new Runnable() {
            public void run() {
                // The second argument is an end index. For example, first 3 and count 5 give i
                // from 3 to 8, so positions 2 to 7 are loaded.
                loadBitmaps(mFirstVisibleItem, mFirstVisibleItem + mVisibleItemCount);
            }
        }).start();

    }
    private void setBitmapsFirst() {
        new Thread(new Runnable() {
            public void run() {
                // Here the second argument is the count itself. From the top of the list, first 0
                // and count 6 load positions -1 to 5, and -1 is skipped by the bounds check.
                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
            }
        }).start();

    }
    private boolean isFirstEnterThisActivity = true;
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        // The loop is inclusive and shifts each index down by one before calling loadBitmap.
        for (int i = firstVisibleItem; i <= visibleItemCount; i++) {
            loadBitmap(i - 1, true);
        }
    }

    private void loadBitmap(int position, boolean bDownload) {
        // Skips all work while the adapter's activity is not in front.
        if (!XUtils.isTopActivity(context)) {
            return;
        }
        if (position < 0 || position >= list.size()) {
            return;
        }
        H264_DVR_FILE_DATA info = list.get(position);

        String fileName_thumb = MyApplication.PATH_DEVICE_TEMP + File.separator
                + DataUtils.getDownloadFileNameByData(info, 1, true);

        String fileName_or = MyApplication.PATH_DEVICE_TEMP + File.separator
                + DataUtils.getDownloadFileNameByData(info, 1, false);

        long fileSize_thumb = FileUtils.isFileExists(fileName_thumb);
        long fileSize_or = FileUtils.isFileExists(fileName_or);
        String fileName;
        // The thumbnail file is preferred over the full file. When neither exists, the thumbnail
        // path is kept as the download target.
        if (fileSize_thumb > 0) {
            fileName = fileName_thumb;
        } else if (fileSize_or > 0) {
            fileName = fileName_or;
        } else {
            fileName = fileName_thumb;
        }

        if (fileSize_thumb > 0 || fileSize_or > 0) {
            Bitmap bitmap = getBitmapFromMemCache(position);
            if (bitmap == null) {
                // dealBitmap is only called on a cache miss.
                bitmap = dealBitmap(fileName);
            }

            if (bitmap != null) {
                addBitmapToMemoryCache(position, bitmap);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = position;
                // Loaders run on worker threads, so the ImageView is updated on the handler's
                // thread.
                mHandler.sendMessage(msg);
            } else {
                // A file that exists but yields no bitmap is deleted, so a later pass downloads it
                // again.
                FileUtils.deleteFile(fileName);
            }

        }else {
            if (bDownload) {
                //下载
                synchronized (opCompressPic) {
                opCompressPic.PicName = G.ToString(info.st_2_fileName);
                // The row position is passed as the request's sequence number and comes back as
                // ex.seq in OnFunSDKResult.
                FunSDK.DevSearchPicture(userId, deviceId, 1448, 50000, 6000,
                        HandleConfigData.getSendData("OPCompressPic", "0x01", opCompressPic).getBytes(), mVisibleItemCount, -1, fileName_thumb, position);
                }
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {

        // Only message 5133 with a non-negative arg1 counts as a finished download. ex.str holds
        // the saved file path and ex.seq the row position.
        if (msg.arg1 >= 0 && msg.what == 5133) {
            System.out.println("download ok:" + ex.str + " seq:" + ex.seq);

            Bitmap bitmap = BitmapFactory.decodeFile(ex.str);
            if (bitmap != null) {
                addBitmapToMemoryCache(ex.seq, bitmap);
            }
            // If the row has scrolled off or been reused for another position, no view carries
            // this tag, and the bitmap only goes to the cache.
            ImageView imageView = listView.findViewWithTag(ex.seq);
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

        } else {

            System.out.println("download error:" + msg.arg1);
        }
        return 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;

        // Starts the first load once, and only after more than two rows are visible, so the range
        // reflects a laid-out list.
        if (isFirstEnterThisActivity && visibleItemCount > 2) {
            setBitmapsFirst();
            isFirstEnterThisActivity = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reloads the visible range each time scrolling stops, unless the list is at the top.
        if (mFirstVisibleItem != 0 && scrollState == SCROLL_STATE_IDLE) {
            setBitmaps();
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the adapter, so that
     * thread must have one, normally the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageView imageView = (ImageView) listView.findViewWithTag(msg.arg1);
            switch (msg.what) {
                case 0:
                    Bitmap bitmap = getBitmapFromMemCache(msg.arg1);
                    if (imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    break;
                // Resets the row to the placeholder color; loadBitmap itself only sends message 0.
                case 1:
                    if (imageView != null) {
                        imageView.setImageResource(R.color.thumbnail_bg_color);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };



    /**
     * When true, getView shows the fish-eye cover over every row.
     */
    public boolean isFishEyeType() {
        return isFishEyeType;
    }

    public void setFishEyeType(boolean fishEyeType) {
        isFishEyeType = fishEyeType;
    }

    /** Releases the RegUser id, so the SDK no longer holds this adapter. */
    public void onDestroy() {
        FunSDK.UnRegUser(userId);
    }
}
