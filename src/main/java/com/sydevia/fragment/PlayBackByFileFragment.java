/*
 * Shows a horizontal gallery of recorded-file thumbnails for playback and keeps it in step with
 * playback progress. Search results arrive through setData or the search listener callbacks and
 * fill the model's shared list. They then decide between the gallery and a single time-thumbnail
 * view, which also shows the no-record state. Playback time updates move the gallery selection
 * unless a touch gate says the user is dragging it; the gate is held under mLock and released by a
 * handler message 2 s after the finger lifts. Item clicks either seek the OnNetPlayBackListener to
 * a file's start time or, after a long click switches the adapter to mode 1, mark files for
 * downloadFiles. showThumbByTime and hideThumbByTime swap the two views with animator pairs and
 * fetch one preview image at a time, and FunSDK reports each finished image to OnFunSDKResult.
 */
package com.sydevia.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.base.BaseFragment;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.TimeUtils;
import com.mobile.utils.XUtils;
import com.ui.controls.ImageTextView;
import com.ui.controls.SquareProgressBar;
import com.xm.csee.R;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.adapter.VideoRecordAdapter;
import com.sydevia.media.playback.SearchFile;
import com.sydevia.model.PlayBackByFileModel;
import com.sydevia.widget.FixedGallery;
import com.sydevia.xinterface.OnNetPlayBackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlayBackByFileFragment extends BaseFragment implements View.OnTouchListener
        , AdapterView.OnItemSelectedListener, VideoRecordAdapter.OnItemClickListener
        , SearchFile.OnExSearchResultListener, AdapterView.OnItemLongClickListener, IFunSDKResult {

    public static final String TAG = "VideoRecordFilePart";

    /**
     * 是否允许界面更新磁道
     */
    private byte[] mLock = new byte[1];
    /**
     * True from ACTION_DOWN on the gallery until the delayed message 1 clears it, 2000 ms after
     * the finger lifts; read and written only under mLock.
     */
    private boolean mIsTouch;

    private View mLayout;

    private FixedGallery mThumbnailGallery;

    private VideoRecordAdapter mAdapter;

    private PlayBackByFileModel mModel;

    private OnNetPlayBackListener mPlayBackLs;

    private ImageTextView mThumbByTimeIt;
    private AnimatorSet mRightOutSet;
    private AnimatorSet mRightInSet;
    private AnimatorSet mLeftOutSet;
    private AnimatorSet mLeftInSet;
    /**
     * Set when the right-out animation starts in showThumbByTime and cleared only when it ends, so
     * repeated calls during the animation do not restart it.
     */
    private boolean mIsAnimator;

    private int mUserId;
    /**
     * False after noRecordFile; while false, showThumbByTime and hideThumbByTime do nothing. A
     * non-empty result sets it true again.
     */
    private boolean hasRecordData = true;
    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initLayout must run first because initData and initAnimation both use the views it looks
        // up.
        mLayout = inflater
                .inflate(R.layout.fragment_record_by_file, container, false);

        initLayout();
        initData();
        initAnimation();

        return mLayout;
    }

    private void initLayout() {
        mThumbnailGallery = (FixedGallery) mLayout.findViewById(R.id.record_file_fg);
        // 注册滑动停止监听器。
        mThumbnailGallery.setOnTouchListener(this);
        mThumbByTimeIt = (ImageTextView) mLayout.findViewById(R.id.thumb_by_time_it);
    }

    private void initData() {
        // Registers this object with FunSDK and returns the id that thumbnail downloads are
        // requested under; OnFunSDKResult receives their results and onDestroy releases the id
        // with UnRegUser.
        mUserId = FunSDK.GetId(mUserId, this);

        mModel = new PlayBackByFileModel(getActivity(), this);

        // The adapter is built on the model's list, so later changes to mModel.mList show up after
        // notifyDataSetChanged.
        mAdapter = new VideoRecordAdapter(getActivity(), mModel.mList, mThumbnailGallery);
        mAdapter.setDisplayNum(mScreenWidth);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemSelectedListener(this);
        mThumbnailGallery.setOnItemLongClickListener(this);

        mThumbnailGallery.setAdapter(mAdapter);
        mThumbnailGallery.setUnselectedAlpha(0.5F);
        mThumbnailGallery.setCallbackDuringFling(false);
        setSupportThumb(true);
    }

    private void initAnimation() {
        mRightOutSet = (AnimatorSet) AnimatorInflater
                .loadAnimator(mActivity, R.animator.right_out_animation);
        mRightInSet = (AnimatorSet) AnimatorInflater
                .loadAnimator(mActivity, R.animator.right_in_animation);
        mLeftOutSet = (AnimatorSet) AnimatorInflater
                .loadAnimator(mActivity, R.animator.left_out_animation);
        mLeftInSet = (AnimatorSet) AnimatorInflater
                .loadAnimator(mActivity, R.animator.left_in_animation);

        // Camera distance is scaled by screen density: at density 3.0 this gives 16000 * 3 = 48000
        // for both views.
        int distance = 16000;

        float scale = getResources().getDisplayMetrics().density * distance;
        mThumbByTimeIt.setCameraDistance(scale);
        mThumbnailGallery.setCameraDistance(scale);

        // Chains the first half of the show-thumbnail swap: when the gallery has animated out, it
        // is hidden, the time thumbnail is shown and its in-animation starts.
        mRightOutSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mThumbnailGallery.setVisibility(View.INVISIBLE);
                mThumbByTimeIt.setVisibility(View.VISIBLE);
                mRightInSet.start();
                mIsAnimator = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Reverse chain for hideThumbByTime; it leaves mIsAnimator untouched.
        mLeftOutSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mThumbnailGallery.setVisibility(View.VISIBLE);
                mThumbByTimeIt.setVisibility(View.INVISIBLE);
                mLeftInSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * The model's device id must be set before any search or thumbnail download, since those calls
     * pass mModel.mDevId.
     */
    public void setDevId(String devId, int mediaType) {
        mModel.mDevId = devId;

        // Type 0 caps the queue through FunSDK for this device, type 1 through CloudDirectory; any
        // other value sets neither cap but is still passed to the adapter.
        if (mediaType == 0) {
            FunSDK.SetDownRBImageQueueSize(mModel.mDevId, 20);
        } else if (mediaType == 1) {
            CloudDirectory.SetDownloadThumbnailMaxQueue(20);
        }
        mAdapter.setMediaType(mediaType);

        // The placeholder image path is built from device id and current channel; for example
        // device "abc" on channel 0 gives PATH_PHOTO_TEMP/abc_0.jpg, scaled to 160x90 dp.
        String filePath = MyApplication.PATH_PHOTO_TEMP
                + File.separator + mModel.mDevId + "_" + DataCenter.Instance().nOptChannel + ".jpg";
        mThumbByTimeIt.setImageBitmap(XUtils.dealBitmapAdaptationSize(filePath, XUtils.dp2px(getContext(), 160f), XUtils.dp2px(getContext(), 90f)));

    }

    /**
     * Replaces the whole list under the list's own lock, then runs the normal result handling with
     * the same data, so an empty list shows the no-record state.
     */
    public void setData(List<H264_DVR_FILE_DATA> data) {
        synchronized (mModel.mList) {
            mModel.mList.clear();
            mModel.mList.addAll(data);

            searchResult(data);
        }
    }

    @Override
    public void searchExInfo(String exStr) {
        if (mAdapter != null) {
            mAdapter.updateExInfo(exStr);
        }
    }

    public void setOnPlayBackListener(OnNetPlayBackListener ls) {
        mPlayBackLs = ls;
    }

    /**
     * Starts a new file search in the model for the given day; the results come back through
     * searchResult or searchError.
     */
    public void onUpdateTime(String devId, Date date, int streamType) {
        mModel.searchFile(devId, date, 0, streamType);
    }

    public void onUpdateTime(String devId, Date date, int streamType, int... fileType) {
        mModel.searchFile(devId, date, 0, streamType, fileType);
    }

    /**
     * Moves the selection to the file that contains the given time unless the user is touching the
     * gallery. The third element's first two characters are used as seconds in the play-time
     * label; a null array still selects but skips the label.
     */
    public void onUpdateTime(String[] times) {
        synchronized (mLock) {
            if (!mIsTouch) {
                int position = mModel.seekFilePosition(times);
                mThumbnailGallery.setSelection(position);
                mAdapter.updatePlayState(position, true, isUnNormalPlay());
                if (times != null) {
                    mAdapter.updatePlayTimes(position, TimeUtils.formatTimes(times[0], times[1], times[2].substring(0, 2)));
                }
            }
        }
    }

    /**
     * Unlike the String[] variant, the selection is posted as message 0 and applied later in
     * mHandler. A position not below the item count is dropped.
     */
    public void onUpdateTime(int times) {
        synchronized (mLock) {
            if (!mIsTouch) {
                int position = mModel.seekFilePosition(times);
                if (position < mThumbnailGallery.getCount()) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Selects the newest (last) file when no touch is active. If the model has live support off,
     * it also seeks playback to that file's start time.
     */
    private void turnToLast() {
        synchronized (mLock) {
            if (!mIsTouch && mPlayBackLs != null) {
                int position = mThumbnailGallery.getCount() - 1;
                if (position >= 0) {
                    mThumbnailGallery.setSelection(position);
                    mAdapter.updatePlayState(position, true, isUnNormalPlay());
                    if (!mModel.mIsSupportLive) {
                        int times = (int) mModel.mList.get(position).getLongStartTime();
                        mPlayBackLs.onSeekToTime(getClass(), times);
                    }
                }
            }
        }
    }

    /**
     * Same selection as turnToLast, but ignores the touch gate and does not seek.
     */
    public void reset() {
        int position = mThumbnailGallery.getCount() - 1;
        if (position >= 0) {
            mThumbnailGallery.setSelection(position);
            mAdapter.updatePlayState(position, true, isUnNormalPlay());
        }
    }

    public void setSupportLive(boolean isSupportLive) {
        mModel.mIsSupportLive = isSupportLive;
    }

    public void onClearData() {
        mAdapter.clearData();
        mModel.mList.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false so the gallery still gets every event and keeps scrolling. A new touch removes
     * any pending release so the gate stays closed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeMessages(1);
                synchronized (mLock) {
                    mIsTouch = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeMessages(1);
                Message message = Message.obtain();
                message.what = 1;
                // A release arriving before the 2000 ms pass replaces the earlier pending message,
                // so the gate opens 2 s after the last lift.
                mHandler.sendMessageDelayed(message, 2000);
                break;
        }
        return false;
    }

    /**
     * Created without a Looper argument, so messages run on the thread that built the fragment.
     * Message 0 carries the position to select in arg1.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mThumbnailGallery.setSelection(msg.arg1);
                    mAdapter.updatePlayState(msg.arg1, true, isUnNormalPlay());
                    break;
                // 开放磁道获取
                case 1:
                    synchronized (mLock) {
                        mIsTouch = false;
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {

    }

    public void setShow(boolean isShow) {
        mLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onItemClick(View view, int position, boolean isPlay) {
        // In mode 0 a null entry switches to live. A real entry seeks to its start time only when
        // isPlay is set and a listener exists. Any other mode toggles the file's selection for
        // download instead.
        if (position < mModel.mList.size()) {
            if (mAdapter.getMode() == 0) {
                if (mModel.mList.get(position) == null) {
                    setLive(true);
                } else {
                    if (position < mModel.mList.size() && isPlay) {
                        int times = (int) mModel.mList.get(position).getLongStartTime();
                        if (mPlayBackLs != null) {
                            mPlayBackLs.onSeekToTime(getClass(), times);
                            mModel.seekFilePosition(times);
                            setLive(false);
                        }
                    }
                }

            } else {
                mAdapter.updateFileSelected(position);
            }
        }
    }

    /**
     * Shows the host activity's file menu and flips the adapter mode. Returns false, so the long
     * click is reported as not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActivity instanceof PlayBackActivity) {
            ((PlayBackActivity) getActivity()).showFileMenu(true);
        } else if (mActivity instanceof CloudPlayBackActivity) {
            ((CloudPlayBackActivity) getActivity()).showFileMenu(true);
        }
        changeMode();
        return false;
    }

    private void setLive(boolean isLive) {
        if (mPlayBackLs != null) {
            mPlayBackLs.onLive(isLive);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setSupportThumb(boolean isThumb) {
        mModel.setSupportThumb(isThumb);
        mAdapter.setSupportThumb(isThumb);
    }

    /**
     * The data is cast to List, so callers must pass a list or null. When the listener shows
     * sorted files, it seeks either to the last file through turnToLast or to time 0.
     */
    @Override
    public void searchResult(Object data) {
        if (!isFragmentDestroy()) {
            if (data == null || ((List) data).size() <= 0) {
                noRecordFile();
            } else {
                hasRecordData = true;
                mThumbByTimeIt.setVisibility(View.INVISIBLE);
                mThumbnailGallery.setVisibility(View.VISIBLE);
                mAdapter.update(mModel.mDevId);

                mAdapter.setBitmaps(0);
                if (mPlayBackLs != null && mPlayBackLs.isSortFileShow()) {
                    if (mPlayBackLs.isSeekToLastPlay()) {
                        turnToLast();
                    } else if (mPlayBackLs.isSeekToFirstPlay()) {
                        mPlayBackLs.onSeekToTime(getClass(), 0);
                    }
                }
            }
        }
    }

    /**
     * Keeps the gallery visible when earlier results are still in the list, unless the error code
     * is -400010, which always falls back to the no-record view.
     */
    @Override
    public void searchError(Message msg, MsgContent ex) {
        if (!isFragmentDestroy()) {
            if ((mModel.mList != null && mModel.mList.size() == 0)
                    || msg.arg1 == -400010) {
                noRecordFile();
            } else {
                hasRecordData = true;
                mThumbByTimeIt.setVisibility(View.INVISIBLE);
                mThumbnailGallery.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Mode 1 sets unselected alpha to 1 so every item is drawn at full opacity while choosing
     * files; mode 0 dims all but the selected item to 0.5.
     */
    public void changeMode() {
        if (mAdapter.getMode() == 0) {
            mThumbnailGallery.setUnselectedAlpha(1F);
            mAdapter.changeMode(1);
        } else {
            mThumbnailGallery.setUnselectedAlpha(0.5F);
            mAdapter.changeMode(0);
        }
    }

    /**
     * Creates the shared download list on first use, then hands each selected file to the model
     * with a running index. For example, entries {2:1, 5:0, 7:1} give index 0 for file 2 and index
     * 1 for file 7.
     */
    public void downloadFiles() {
        if (DataCenter.Instance().mDownloadList == null) {
            DataCenter.Instance().mDownloadList = new ArrayList<>();
        }

        int i = 0;
        for (Map.Entry<Integer, Integer> entry : mAdapter.getSelectedDatas().entrySet()) {
            if (entry.getValue() == 1) {
                mModel.popDownloadData(i++, mModel.mList.get(entry.getKey()));
            }
        }

        if (getActivity() instanceof PlayBackActivity) {
            ((PlayBackActivity) getActivity()).showFileMenu(false);
        } else if (getActivity() instanceof CloudPlayBackActivity) {
            ((CloudPlayBackActivity) getActivity()).showFileMenu(false);
        }
        // changeMode toggles, so calling this from selection mode returns the adapter to mode 0.
        changeMode();
    }

    public void selectedAllFile(boolean isSelected) {
        mAdapter.setSelectedAll(isSelected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending selection and touch-release messages so none run after the views are
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mThumbDownloadId != 0) {
            FunSDK.CancelDownloadRecordImage(mModel.mDevId, mThumbDownloadId);
            mThumbDownloadId = 0;
        }
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        FunSDK.UnRegUser(mUserId);
    }

    private int mThumbDownloadId;
    private int mNextDownloadThumbTimes;

    /**
     * Only one thumbnail download runs at a time; a nonzero id means one is in flight. A request
     * made meanwhile overwrites the single queued time, so for A, B, C asked in turn while A
     * loads, only C follows A. Returns true only when a download started for a nonzero time.
     */
    private boolean downloadThumb(int times) {
        boolean ret = false;
        if (mThumbDownloadId == 0) {
            String fileName_thumb = MyApplication.PATH_PHOTO_TEMP
                    + File.separator + times + ".jpg";
            mThumbDownloadId = FunSDK.DownloadRecordBImage(mUserId, mModel.mDevId, 0,
                    times, fileName_thumb, 0, 0);
            if (times != 0) {
                ret = true;
            }
        } else {
            // 当第一次下载未完成的时候，将即将下载的时间点保存起来。
            mNextDownloadThumbTimes = times;
        }
        return ret;
    }

    /**
     * Starts the swap animation only if the gallery is still visible and no swap is running, then
     * labels and loads the thumbnail for the time.
     */
    public void showThumbByTime(int times) {
        if (hasRecordData) {
            if (mThumbnailGallery.getVisibility() == View.VISIBLE
                    && !mIsAnimator) {
                mThumbnailGallery.setVisibility(View.VISIBLE);
                mThumbByTimeIt.setVisibility(View.INVISIBLE);
                mRightOutSet.setTarget(mThumbnailGallery);
                mRightInSet.setTarget(mThumbByTimeIt);
                mRightOutSet.start();
                // 防止连续接触滑动事件。
                mIsAnimator = true;
            }

            // FunSDK.ToTime fills six fields; elements 3 to 5 are used as hour, minute and second,
            // so {…, 9, 5, 7} is shown as "09:05:07".
            int[] _times = new int[6];
            FunSDK.ToTime(times, _times);
            long time = TimeUtils.getLongTimes(_times[3], _times[4], _times[5]);

            if (mModel.isEffectiveTimes(time)) {
                mThumbByTimeIt.setText(String.format("%02d:%02d:%02d",
                        _times[3], _times[4], _times[5]));
                downloadThumb(times);
            } else {
                // 若为无录像的时间点，则不需要下载。
                mThumbByTimeIt.setText(FunSDK.TS("NO_Record"));
                mThumbByTimeIt.setImageResource(R.color.thumbnail_bg_color);
            }
        }
    }

    /**
     * Unlike showThumbByTime, this runs even when an animation is in progress.
     */
    public void hideThumbByTime() {
        if (hasRecordData) {
            mThumbByTimeIt.setVisibility(View.VISIBLE);
            mThumbnailGallery.setVisibility(View.INVISIBLE);
            mLeftOutSet.setTarget(mThumbByTimeIt);
            mLeftInSet.setTarget(mThumbnailGallery);
            mLeftOutSet.start();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            // 录像缩略图下载完成
            case 5535: {
                // A result that arrives after the id was reset, for example by onDestroy, is
                // ignored. The id is cleared before the queued time is requested so that
                // downloadThumb starts it rather than queuing it again.
                if (mThumbByTimeIt != null && mThumbDownloadId != 0) {
                    mThumbByTimeIt.setImageBitmap(XUtils.dealBitmapAdaptationSize(ex.str, XUtils.dp2px(getContext(), 160f), XUtils.dp2px(getContext(), 90f)));
                    mThumbDownloadId = 0;

                    // Zero means nothing is queued, so a queued time of 0 is never fetched.
                    if (mNextDownloadThumbTimes != 0) {
                        downloadThumb(mNextDownloadThumbTimes);
                        mNextDownloadThumbTimes = 0;
                    }
                }
                break;
            }
        }
        return 0;
    }

    public H264_DVR_FILE_DATA getCurPlayFileData() {
        return mModel.mCurData;
    }

    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    public PlayBackByFileModel getmModel() {
        return mModel;
    }

    public void setmModel(PlayBackByFileModel mModel) {
        this.mModel = mModel;
    }

    /**
     * Returns the model's list object itself, the same one the adapter and setData use.
     */
    public List<H264_DVR_FILE_DATA> getFileDatas() {
        return mModel.mList;
    }

    public void setOnSpeedPlayBtnClickListener(SquareProgressBar.OnSpeedPlayBtnClickListener ls) {
        mAdapter.setOnSpeedPlayBtnClickListener(ls);
    }

    /**
     * Defaults to normal playback when no listener is set.
     */
    private boolean isUnNormalPlay() {
        return mPlayBackLs == null ? false : mPlayBackLs.isUnNormalPlay();
    }

    /**
     * Switches to the time-thumbnail view with the no-record text and background colour, and
     * refreshes the adapter so the gallery matches the cleared state.
     */
    public void noRecordFile() {
        Log.d("zyy------","无录像显示");
        hasRecordData = false;
        mThumbByTimeIt.setVisibility(View.VISIBLE);
        mThumbnailGallery.setVisibility(View.INVISIBLE);
        mThumbByTimeIt.setText(FunSDK.TS("NO_Record"));
        mThumbByTimeIt.setImageResource(R.color.thumbnail_bg_color);
        mThumbByTimeIt.invalidate();
        mAdapter.notifyDataSetChanged();
    }
}
