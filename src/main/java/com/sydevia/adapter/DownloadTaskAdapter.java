/*
 * Shows a list of DownloadInfo rows in a swipeable RecyclerView, each with a thumbnail, date, time
 * and size text, a progress bar and a state button, and reports clicks back by position. Every
 * child view is tagged with its position at bind time, and downloadState, the click callbacks and
 * the thumbnail Handler find views or parse positions from those tags. Thumbnails load off the
 * bind path: scroll events record the visible range, setBitmaps hands loadBitmaps to
 * BaseThreadPool, scaled bitmaps go into the LruCache keyed by position, and mHandler then copies
 * them into the matching ImageView. onBindViewHolder also reconciles each row's download state
 * with whether its file exists on disk.
 */
package com.sydevia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.utils.XUtils;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;
import com.sydevia.data.DownloadInfo;
import com.sydevia.thread.BaseThreadPool;
import com.sydevia.utils.FileUtils;
import com.sydevia.widget.SwipeMenuLayout;
import com.sydevia.widget.SwipeMenuRecyclerView;
import com.sydevia.xinterface.XMOnClickListener;
import com.sydevia.xinterface.XMOnLongClickListener;
import com.sydevia.xinterface.XMOnViewClickListener;

import java.util.List;

public class DownloadTaskAdapter extends RecyclerView.Adapter<DownloadTaskAdapter.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener, ButtonCheck.OnButtonClickListener {
    /**
     * Width-to-height ratio of the thumbnail slot; dealBitmap's 160x90 output has the same 16:9
     * shape.
     */
    public static final float SCALE = 16F / 9F;

    /**
     * First adapter position reported visible at the last scroll callback; the background load
     * reads it when it runs, not when it is queued.
     */
    private int mFirstVisibleItem;
    /**
     * Last visible position minus first visible position, so loadBitmaps iterates one more
     * position than this count.
     */
    private int mVisibleItemCount;
    /**
     * Thumbnail cache keyed by adapter position (a boxed int) and sized in kilobytes; every access
     * below locks on the cache object itself.
     */
    protected LruCache<Object, Bitmap> mMaps;
    private XMOnClickListener mXMOnClickListener;
    private XMOnViewClickListener mXMOnViewClickListener;
    private XMOnLongClickListener mXMOnLongClickLs;

    // 是否是第一次进入Activity
    private boolean mIsFirstEnterThisActivity = true;
    private Activity activity;
    private RecyclerView mRecyclerView;
    private List<DownloadInfo> mDataList;
    /**
     * Derived in the constructor from an 80dp height at the 16:9 SCALE, e.g. 240px tall at 3x
     * density gives (int)(240 * 16 / 9) = 426px wide.
     */
    private int mWidth;
    private int mHeight;
    private LayoutInflater mLayoutInflater;
    private LinearLayoutManager mLinearLayoutManager;

    public DownloadTaskAdapter(Activity activity, List<DownloadInfo> dataList, RecyclerView recyclerView, LinearLayoutManager mLinearLayoutManage) {
        this.activity = activity;
        this.mDataList = dataList;
        this.mRecyclerView = recyclerView;
        mHeight = XUtils.convertDpToPx(80, activity);
        mWidth = (int) (mHeight * SCALE);
        mLinearLayoutManager = mLinearLayoutManage;
        // Heap limit in kilobytes; a third of it becomes the LruCache capacity, so with a 192 MB
        // limit the cache holds 65536 KB of bitmaps.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 使用最大可用内存值的1/3作为缓存的大小。
        int cacheSize = maxMemory / 3;
        mMaps = new LruCache<Object, Bitmap>(cacheSize) {
            // Reports each entry in kilobytes to match the capacity unit; a 160x90 bitmap at 4
            // bytes per pixel has 640 row bytes, so 640 * 90 / 1024 = 56 KB after integer
            // division.
            protected int sizeOf(Object key, Bitmap bitmap) {
                // 重写此方法来衡量每张图片的大小，默认返回图片数量。
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        mLayoutInflater = LayoutInflater.from(activity);

        // Must run after mLinearLayoutManager is assigned, because the scroll callback it triggers
        // queries the layout manager.
        initData();
    }

    public void setXMOnClickListener(XMOnClickListener ls) {
        this.mXMOnClickListener = ls;
    }

    public void setXMOnLongClickListener(XMOnLongClickListener ls) {
        this.mXMOnLongClickLs = ls;
    }

    public void setXMOnViewClickListener(XMOnViewClickListener XMOnViewClickListener) {
        mXMOnViewClickListener = XMOnViewClickListener;
    }

    /**
     * Registers the scroll listener and fires it once with the idle state (0) so thumbnails start
     * loading without a user scroll. Before the first layout both visible positions are -1, so the
     * range is -1 to -1 and loadBitmap rejects it; the first onScrolled after layout covers that
     * case.
     */
    private void initData() {
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.onScrollStateChanged(mRecyclerView, 0);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Rebinds a recycled holder: resets the thumbnail to the placeholder colour and retags every
     * child with this position, so tag lookups and click parsing refer to the current row, not the
     * one the holder last showed.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        viewHolder.image.setImageResource(R.color.thumbnail_bg_color);
        viewHolder.itemView.setTag("itemView_" + i);
        viewHolder.image.setTag("ImageView" + i);
        viewHolder.tvDelete.setTag("btDelete_" + i);
        viewHolder.tvDelete.setText(FunSDK.TS("Delete"));
        viewHolder.pbDownload.setTag("pbDownload_" + i);
        viewHolder.btnDownload.setTag("btnDownload_" + i);
        viewHolder.btnDownload.setBottomText(FunSDK.TS("Waiting"));

        DownloadInfo downloadInfo = mDataList.get(i);
        // The file on disk wins over stored state: an existing file marks the row state 3 at 100
        // percent, while a row in state 3 whose file is gone drops to state 6, which
        // updateRightBtn labels File_Error.
        if (FileUtils.isFileExist(downloadInfo.getFileName())) {
            downloadInfo.setDownloadState(3);
            downloadInfo.setProgress(100);
        } else if (downloadInfo.getDownloadState() == 3) {
            downloadInfo.setDownloadState(6);
        }

        // Applied after the reconciliation above, so the bar and button reflect the corrected
        // state.
        viewHolder.pbDownload.setProgress(downloadInfo.getProgress());
        updateRightBtn(viewHolder.btnDownload, downloadInfo.getDownloadState());

        H264_DVR_FILE_DATA fileData = ((H264_DVR_FILE_DATA) downloadInfo.getObj());
        viewHolder.tvDate.setText(fileData.getStartDate());
        viewHolder.tvTimeSize.setText(fileData.getStartTimeOfDay() + "  " + XUtils.getFileSize(fileData.st_1_size));
        // 如果获取到的缓存图片为空  则显示默认的占位图
        if (!setVisibillity(viewHolder, fileData == null)) {
            // Shows only what is already cached for this position; on a miss the placeholder stays
            // until a scroll-driven load posts the bitmap through mHandler.
            synchronized (mMaps) {
                setImageForImageView(i, viewHolder.image);
            }
        }
    }

    /**
     * Listeners are attached once per holder and capture no position, because onClick and
     * onButtonClick read it from the tags set at bind time. The casts require the inflated root to
     * be a SwipeMenuLayout and the RecyclerView to be a SwipeMenuRecyclerView.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.item_download_by_file_list, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.itemView.setOnLongClickListener(this);

        SwipeMenuLayout itemView = (SwipeMenuLayout) viewHolder.itemView;
        itemView.setOpenInterpolator(((SwipeMenuRecyclerView) mRecyclerView).getOpenInterpolator());
        itemView.setCloseInterpolator(((SwipeMenuRecyclerView) mRecyclerView).getCloseInterpolator());
        itemView.setSwipeEnable(true);

        viewHolder.tvDelete.setOnClickListener(this);
        viewHolder.btnDownload.setOnButtonClick(this);
        return viewHolder;
    }


    /*************************************************************
     * 这里是图片缓存，使用lrucache，让图片只加载一次
     ************************************************************/
    /**
     * ImageView设置保存的的Bitmap或设置成默认图
     */
    private void setImageForImageView(Object object, ImageView imageView) {
        // Falls back to the placeholder colour on a cache miss, so a reused ImageView does not
        // keep another row's bitmap.
        Bitmap bm = getBitmapFromMemCache(object);

        if (bm != null) {
            imageView.setImageBitmap(bm);
        } else {
            imageView.setImageResource(R.color.thumbnail_bg_color);
        }
    }


    /**
     * Queues a task on BaseThreadPool's single pool; because the task reads mFirstVisibleItem and
     * mVisibleItemCount when it runs, it loads the range recorded most recently.
     */
    private void setBitmaps() {
        // 在线程池中加载可见项的图片
        BaseThreadPool.getInstance().doTaskBySinglePool(new Thread() {
            @Override
            public void run() {
                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
                super.run();
            }
        });
    }


    /**
     * Walks from first to first + count inclusive, which is exactly the visible range: first 3 and
     * last 7 give count 4 and positions 3 to 7.
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        for (int i = firstVisibleItem; i <= firstVisibleItem + visibleItemCount; i++) {
            //在此处取的是缓存图片  如果初始缓存失败  再去本地取
            loadBitmap(i);
        }
    }


    /**
     * Skips positions outside the list and files for which FileUtils.isFileExists does not report
     * a positive value. A cached bitmap is reused, otherwise the file is decoded and scaled;
     * either way a what-0 message carrying the position asks mHandler to show it.
     */
    private void loadBitmap(final int i) {

        if (mDataList != null && i >= 0 && i < mDataList.size()) {
            DownloadInfo downloadInfo = mDataList.get(i);
            String path = downloadInfo.getFileName();
            if (FileUtils.isFileExists(path) > 0) {
                Bitmap bmp = getBitmapFromMemCache(i);
                if (bmp == null) {
                    bmp = dealBitmap(path);
                }
                if (bmp != null) {
                    addBitmapToMemoryCache(i, bmp);
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = i;
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the adapter; loadBitmap posts from the pool task and the ImageView is touched
     * only here. The view is found by its position tag, so when no attached view carries that tag
     * the lookup yields null and the update is skipped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            ImageView imageView = (ImageView) mRecyclerView.findViewWithTag("ImageView" + msg.arg1);


            switch (msg.what) {
                // what 0 copies the cached bitmap in; what 1 restores the placeholder colour.
                case 0:
                    /*
                     显示缓存中的图片
                    */
                    Bitmap bm = getBitmapFromMemCache(msg.arg1);
                    if (imageView != null && bm != null) {
                        imageView.setImageBitmap(bm);
                        System.out.println("update ok:" + msg.arg1);
                    } else {
                        System.out.println("update error:" + msg.arg1);
                    }
                    break;
                /*
                 显示默认占位图
                */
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
     * Keeps the first bitmap stored for a key: a second put for a cached key, or a null bitmap, is
     * ignored. The nested lock taken in getBitmapFromMemCache is the same monitor, which Java lets
     * a thread re-enter.
     */
    protected void addBitmapToMemoryCache(Object key, Bitmap bm) {
        synchronized (mMaps) {
            if (getBitmapFromMemCache(key) == null && bm != null) {
                mMaps.put(key, bm);
            }
        }

    }

    /**
     * Returns the cached bitmap or null; LruCache.get also marks the entry as most recently used.
     */
    protected Bitmap getBitmapFromMemCache(Object key) {
        synchronized (mMaps) {
            return mMaps.get(key) == null ? null : mMaps.get(key);
        }
    }

    /**
     * Recycles the bitmap before dropping it, so no ImageView may still be drawing it when this is
     * called.
     */
    public void removeBitmapFromMemCache(Object key) {
        synchronized (mMaps) {
            Bitmap bm = mMaps.get(key);
            if (bm != null) {
                bm.recycle();
                mMaps.remove(key);
            }
        }

    }

    /**
     * evictAll empties the cache without recycling the bitmaps, unlike removeBitmapFromMemCache.
     */
    protected void removeBitmapAllFromMemCache() {
        synchronized (mMaps) {
            if (mMaps.size() > 0) {
                mMaps.evictAll();
            }
        }
    }

    /**
     * Decodes the whole file at full size, then scales to 160x90 with filtering.
     * createScaledBitmap can return its source unchanged when the size already matches, so the
     * original is recycled only when a new bitmap came back. Returns null if decoding fails.
     */
    protected Bitmap dealBitmap(String path) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        Bitmap bit = BitmapFactory.decodeFile(path, option);
        Bitmap scaled = null;
        if (bit == null) {
            scaled = null;
        } else {
            scaled = Bitmap.createScaledBitmap(bit, 160, 90, true);
            if (!bit.equals(scaled)) {
                bit.recycle();
            }
        }
        return scaled;
    }


    /**
     * 设置占位图的显示和隐藏
     */

    private boolean setVisibillity(final ViewHolder viewHolder, boolean b) {
        // Hides the thumbnail when b is true and returns b unchanged, letting the caller branch on
        // the same flag.
        viewHolder.image.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
        return b;
    }


    /**
     * Formats the begin time as year/month/day, with XUtils.addZero applied to month and day.
     */
    private String getDataDate(H264_DVR_FILE_DATA mFileData) {
        return mFileData.st_3_beginTime.st_0_year + "/" + XUtils.addZero(mFileData.st_3_beginTime.st_1_month) + "/" + XUtils.addZero(mFileData.st_3_beginTime.st_2_day);
    }

    /**
     * Formats begin and end times of day as hour:minute:second joined by " ~ ", each field passed
     * through XUtils.addZero.
     */
    private String getDataTime(H264_DVR_FILE_DATA mFileData) {
        return XUtils.addZero(mFileData.st_3_beginTime.st_4_hour) + ":" + XUtils.addZero(mFileData.st_3_beginTime.st_5_minute) + ":" + XUtils.addZero(mFileData.st_3_beginTime.st_6_second) + " ~ "
                + XUtils.addZero(mFileData.st_4_endTime.st_4_hour) + ":" + XUtils.addZero(mFileData.st_4_endTime.st_5_minute) + ":" + XUtils.addZero(mFileData.st_4_endTime.st_6_second);
    }

    /**
     * Maps a download state to the button's label and, for some states, its value or background:
     * -1, 0 and 5 show Waiting with value 0, 3 shows play with value 1, and 4, 6 and 7 switch to
     * the download_nor background. States 1 and 2 change only the text, and any other state leaves
     * the button untouched.
     */
    private void updateRightBtn(ButtonCheck v, int downloadStatus) {
        switch (downloadStatus) {
            case -1:
            case 0:
            case 5:
                v.setBottomText(FunSDK.TS("Waiting"));
                v.setBtnValue(0);
                break;
            case 1:
            case 2:
                v.setBottomText(FunSDK.TS("Downloading"));
                break;
            case 3:
                v.setBottomText(FunSDK.TS("play"));
                v.setBtnValue(1);
                break;
            case 4:
                v.setBottomText(FunSDK.TS("wnd_download"));
                v.setBackgroundResource(R.drawable.download_nor);
                break;
            case 6:
                v.setBottomText(FunSDK.TS("File_Error"));
                v.setBackgroundResource(R.drawable.download_nor);
                break;
            case 7:
                v.setBottomText(FunSDK.TS("Download_Failure"));
                v.setBackgroundResource(R.drawable.download_nor);
                break;
        }
    }

    /**
     * 刷新下载进度
     */
    public void downloadState(int currentPlayIndex) {
        // Refreshes one row in place without rebinding; currentPlayIndex must be a valid list
        // position. The bar and button are found by tag, so nothing on screen changes when that
        // row is not attached, and for state 3 the model progress is set to 100 only when its bar
        // is found; onBindViewHolder applies the stored values when the row is bound.
        if (mDataList == null) {
            return;
        }
        DownloadInfo downloadInfo = mDataList.get(currentPlayIndex);

        switch (downloadInfo.getDownloadState()) {
            case 3:
                ProgressBar progressBar = (ProgressBar) mRecyclerView.findViewWithTag("pbDownload_" + currentPlayIndex);
                if (progressBar != null) {
                    progressBar.setProgress(100);
                    downloadInfo.setProgress(100);
                }
                break;
            case 2:
                progressBar = (ProgressBar) mRecyclerView.findViewWithTag("pbDownload_" + currentPlayIndex);
                if (progressBar != null) {
                    progressBar.setProgress(downloadInfo.getProgress());
                }
                break;
            case -1:
            case 4:
                progressBar = (ProgressBar) mRecyclerView.findViewWithTag("pbDownload_" + currentPlayIndex);
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                break;
            default:
                break;
        }
        ButtonCheck btnCheck = (ButtonCheck) mRecyclerView.findViewWithTag("btnDownload_" + currentPlayIndex);
        if (btnCheck != null) {
            updateRightBtn(btnCheck, downloadInfo.getDownloadState());
        }
    }

    /*************************************************************
     * item的点击和长按事件中接口回调的实现
     ************************************************************/

    @Override
    public void onClick(View v) {

        // The position is the tag text after the first underscore, e.g. "btDelete_5" gives 5; the
        // item row and its delete view both report here and are told apart by v. A tag without an
        // underscore or without a numeric suffix throws.
        if (mXMOnClickListener != null) {
            String s = v.getTag().toString().split("_")[1];

            if (s != null) {
                int i = Integer.parseInt(s);
                mXMOnClickListener.onClick(v, i);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // Returns the listener's result so it decides whether the long press is consumed; with no
        // listener the press is not consumed.
        if (mXMOnLongClickLs != null) {
            String s = v.getTag().toString().split("_")[1];
            int i = Integer.parseInt(s);
            return mXMOnLongClickLs.onLongClick(v, i);
        }
        return false;
    }

    public void clearData() {
        synchronized (mMaps) {
            mMaps.evictAll();
        }
    }


    /**
     * Forwards state-button presses to the same click listener as row clicks, with the position
     * parsed from the "btnDownload_" tag, and always returns false.
     */
    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
        if (mXMOnClickListener != null) {
            String s = bc.getTag().toString().split("_")[1];
            int i = Integer.parseInt(s);
            mXMOnClickListener.onClick(bc, i);
        }
        return false;
    }

    //ViewHolder用于获取需要的View资源
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView tvDelete;
        public ProgressBar pbDownload;
        public TextView tvDate;
        public TextView tvTimeSize;
        public ButtonCheck btnDownload;

        /**
         * Child views are looked up once per holder, so binding touches only these fields.
         */
        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_file_list_image);
            tvDelete = (TextView) view.findViewById(R.id.btDelete);
            pbDownload = (ProgressBar) view.findViewById(R.id.pb_download_task);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvTimeSize = (TextView) view.findViewById(R.id.tv_time_size);
            btnDownload = (ButtonCheck) view.findViewById(R.id.iv_download_ctrl);
        }
    }


    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        // Runs on every scroll-state change, including the start of a drag, recording the visible
        // range before queueing a load.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            mFirstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
            mVisibleItemCount = mLinearLayoutManager.findLastVisibleItemPosition() - mFirstVisibleItem;
            setBitmaps();
        }

        // Loads the visible range once, on the first callback that sees items; RecyclerView also
        // calls onScrolled with 0, 0 after a layout changes the visible range, which covers the
        // first screen before any user scroll. Later loads rely on onScrollStateChanged.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            if (mIsFirstEnterThisActivity && getItemCount() > 0) {
                mFirstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                mVisibleItemCount = mLinearLayoutManager.findLastVisibleItemPosition() - mFirstVisibleItem;
                setBitmaps();

                mIsFirstEnterThisActivity = false;
            }

        }

    };


}
