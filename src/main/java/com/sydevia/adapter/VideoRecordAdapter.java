/*
 * Feeds a strip of recorded-video cards (a Gallery when one is passed in), drawing each card as a
 * SquareProgressBar tagged with its list position so that later calls can find it with
 * findViewWithTag. Selecting or clicking a card changes its size and which play buttons it shows;
 * in download mode a per-position check map takes over instead. Thumbnails load in a loop:
 * setBitmaps or updateBitmaps queue a pool task that marks a window of items and posts handler
 * messages. The handler shows a cached or on-disk image or starts a download, and OnFunSDKResult
 * reposts the position once the download finishes.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.data.PercentStyle;
import com.xm.csee.R;
import com.sydevia.thread.BaseThreadPool;
import com.sydevia.utils.DataUtils;
import com.sydevia.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoRecordAdapter extends ImageBaseAdapter
implements AdapterView.OnItemSelectedListener , AdapterView.OnItemClickListener, IFunSDKResult
{
	public static final String TAG = "VideoRecordAdapter";
	/**
	 * Values for mMode: in play mode cards grow when selected and show play controls, while in
	 * download mode they show a check button driven by mSelectedDatas.
	 */
	public static final int MODE_PLAY = 0;
	public static final int MODE_DOWNLOAD = 1;
	
	private LayoutInflater mInflater;
	private List<H264_DVR_FILE_DATA> mList;
	private PercentStyle mStyle;
	/**
	 * Position of the enlarged card and of the card showing speed buttons; -1 means none.
	 */
	private int mSelectedId = -1;
	private int mClickedId = -1;
	private Context			mContext;
	private int             mUserId;
	private String          mDeviceId;
	private boolean         mIsThumb = false;
	/**
	 * Handle of the latest thumbnail request, overwritten by each new one; a nonzero value lets
	 * OnFunSDKResult reload finished thumbnails and tells clearData there is something to cancel.
	 */
	private int             mThumbDownloadId;
	private View           mView;
	/**
	 * Full card width over height; at a density of 1, 80 px tall gives (int)(80 * 1.777…) = 142 px
	 * wide.
	 */
	public static final float SCALE = 16f/9f;
	private int            mWidth;
	private int            mHeight;
	/**
	 * Size and start of the window of positions whose thumbnails are loaded, written by
	 * setBitmaps/updateBitmaps and read by the queued task when it runs.
	 */
	private int            mDisplayNum;
	private int            mFirstVisibleItem;
	private int            mVisibleItemCount;
	
	/**
	 * Download-mode check state per position: 1 checked, 0 not; getView treats positions missing
	 * from the map as 0.
	 */
	private HashMap<Integer, Integer> mSelectedDatas;
	private int mMediaType;
	private int mMode = MODE_PLAY;
	
	private OnItemClickListener mItemClickLs;
	private AdapterView.OnItemSelectedListener mItemSelectedLs;
	private SquareProgressBar.OnSpeedPlayBtnClickListener mSpeedPlayBtnClickLs;
	
	
	/**
	 * VideoArray entries from the last updateExInfo call, keyed by IndexFile and guarded by
	 * synchronizing on the map itself.
	 */
	private Map<String, JSONObject> mExFileInfo = new HashMap<String, JSONObject>();
	
	/**
	 * A Handler built with no Looper binds to the creating thread, so thumbnail view and cache
	 * updates run there. what 0 shows or requests the thumbnail at position arg1; what 1 resets
	 * that card to the plain background.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String fileName_thumb , fileName_or;
			// Cards carry their position as tag from getView; if the card at arg1 is not laid out,
			// the message does nothing.
			SquareProgressBar progressBar = (SquareProgressBar)mView.findViewWithTag(msg.arg1);
			if(progressBar != null)
			{
				switch (msg.what) {
				case 0:
					if(mList != null && msg.arg1 < mList.size())
					{
						H264_DVR_FILE_DATA info = mList.get(msg.arg1);
						if(info == null)
						{
							if ( progressBar != null ) {
								progressBar.setImageResource(R.color.thumbnail_bg_color);
							}
							break;
						}
						// Two candidate files in the capture folder, differing only in the last
						// argument to getDownloadFileNameByData; the true form is also the
						// download target below.
						fileName_thumb = MyApplication.PATH_CAPTURE_TEMP+ File.separator + DataUtils.getDownloadFileNameByData(info, 1, true);
						fileName_or = MyApplication.PATH_CAPTURE_TEMP+ File.separator + DataUtils.getDownloadFileNameByData(info, 1, false);
						// The thumb file is preferred when both files are non-empty.
						long fileSize_thumb = FileUtils.isFileExists(fileName_thumb), fileSize_or = FileUtils.isFileExists(fileName_or);

                        String fileName = fileName_thumb;

						if ( fileSize_thumb > 0 ) {
							fileName = fileName_thumb;
						} else if ( fileSize_or > 0 ) {
                            fileName = fileName_or;
                        }

                        if (fileSize_thumb > 0 || fileSize_or > 0) {
                            // Memory cache first, then disk; a decoded bitmap goes back into the
                            // cache under the same position.
                            Bitmap bitmap = getBitmapFromMemCache(msg.arg1);

                            if (bitmap == null) { // 没取到缓存
                                bitmap = BitmapFactory.decodeFile(fileName); // 取本地缓存
                            }

                            if (bitmap != null) {
                                // Setting the status away from -1 keeps the download branch below
                                // from running for this item until loadBitmaps resets it.
                                info.downloadStatus = 3;
                                addBitmapToMemoryCache(msg.arg1, bitmap);

                                if ( progressBar != null ) {
                                    progressBar.setImageBitmap(bitmap);
                                }
                            } else {
                                // thumb file is destroy,then delete it
                                FileUtils.deleteFile(fileName);
                            }

                        } else if (fileSize_thumb <= 0 && fileSize_or <= 0) {

                            // A download is issued only while the item is at -1, the value
                            // loadBitmaps sets.
                            if (info.downloadStatus == -1) {
                                // The recording's start time, converted to the SDK time value
                                // passed with the device image request.
                                int time = FunSDK.ToTimeType(new int[]{info.st_3_beginTime.st_0_year, info.st_3_beginTime.st_1_month, info.st_3_beginTime.st_2_day,
                                        info.st_3_beginTime.st_4_hour, info.st_3_beginTime.st_5_minute, info.st_3_beginTime.st_6_second});
                                // 下载
                                if (mMediaType == 0) {
                                    // The code treats ex.seq in OnFunSDKResult as this last
                                    // argument, the position.
                                    mThumbDownloadId = FunSDK.DownloadRecordBImage(mUserId, mDeviceId, 0, time, fileName_thumb, 0, msg.arg1);
                                } else if (mMediaType == 1) {
                                    // Media type 1 fetches a 160x90 cloud thumbnail, sending the
                                    // stored JSON entry when updateExInfo provided one, else the
                                    // bare file name.
                                    String downFileParam = getJSONByFileName(info.getFileName());
                                    if (downFileParam == null) {
                                        downFileParam = info.getFileName();
                                    }
                                    mThumbDownloadId = CloudDirectory.DownloadThumbnail(mUserId, mDeviceId,
                                            downFileParam, fileName_thumb, 160, 90, msg.arg1);
                                }
                            }

                        }
					}
					break;
				case 1:
					if ( progressBar != null ) {
						progressBar.setImageResource(R.color.thumbnail_bg_color); //default thumb image
					}
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		};
	};
	
	/**
	 * view is the host strip searched by tag for later updates; when it is a Gallery, this adapter
	 * becomes its selection and click listener and forwards to the listeners given through the
	 * setters.
	 */
	public VideoRecordAdapter(Context context, List<H264_DVR_FILE_DATA> list, View view)
	{
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		mStyle = new PercentStyle(Paint.Align.CENTER, 80.0f, true);
		mView = view;
		mHeight = XUtils.convertDpToPx(80, mContext);
		mWidth = (int)(mHeight * SCALE);
		
		if(mView instanceof Gallery)
		{
			((Gallery)mView).setOnItemSelectedListener(this);
			((Gallery)mView).setOnItemClickListener(this);
		}
		
		initData();
	}
	
	private void initData()
	{
		// The returned id is passed with every download request and released in onDestroy.
		mUserId = FunSDK.RegUser(this);
		mSelectedDatas = new HashMap<Integer, Integer>();
	}
	public void setSupportThumb(boolean isSupport)
	{
		mIsThumb = isSupport;
	}
	
	public void setMediaType( int mediaType )
	{
		this.mMediaType = mediaType;
	}
	
	/**
	 * Sets the device used by later thumbnail requests and redraws all cards.
	 */
	public void update(String devId)
	{
		mDeviceId = devId;
		notifyDataSetChanged();
	}
	
	/**
	 * A null string only empties the map. A missing AlarmCenter, Body or VideoArray level makes a
	 * chained opt call return null, and that exception is caught, so the map ends empty. A failure
	 * partway through the array keeps the entries added before it.
	 */
	public void updateExInfo(String obj)
	{
		synchronized (mExFileInfo) {
			mExFileInfo.clear();
			if ( obj != null ) {
				try {
					JSONArray jsonArray = new JSONObject(obj).optJSONObject("AlarmCenter").optJSONObject("Body").optJSONArray("VideoArray");
					for ( int i = 0 ; i < jsonArray.length() ; i++ ) {
						JSONObject job = jsonArray.getJSONObject(i);
						String indexFile = job.optString("IndexFile");
						// optString yields an empty string for a missing key, so entries without
						// IndexFile are skipped.
						if ( indexFile != null && indexFile.length() > 0 ) {
							mExFileInfo.put(indexFile, job);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * mSelectedId is kept, so a later onItemSelected on the same position will not reload it.
	 */
	public void clearData()
	{
		SquareProgressBar view = (SquareProgressBar)mView.findViewWithTag(mSelectedId);
		changeViewState(view, mSelectedId, false, false, false);
		if ( mThumbDownloadId != 0 ) {
			if ( mMediaType == 0 ) {
				FunSDK.CancelDownloadRecordImage(mDeviceId, mThumbDownloadId);
			} else if ( mMediaType == 1 ) {
				CloudDirectory.StopDownloadThumbnail();
			}
			mThumbDownloadId = 0;
		}
		mClickedId = -1;
		
		removeBitmapAllFromMemCache();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList == null ? null : mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Fixed setup happens once at inflation, while tag, text, image and state are reapplied on
	 * each call because a recycled card may have shown another position. The speed button listener
	 * is read only here, so it must be set before cards are inflated.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if(view == null)
		{
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_download_by_file_list_new, parent, false);
			holder.progressBar = (SquareProgressBar)view.findViewById(R.id.iv_file_list_image);
			holder.progressBar.setImageResource(R.color.thumbnail_bg_color);
			holder.progressBar.setClearOnHundred(true);
			holder.progressBar.setColor("#C9C9C9");
			holder.progressBar.drawOutline(false);
			holder.progressBar.showBottomMsg();
			holder.progressBar.showTitleName();
			holder.progressBar.setPercentStyle(mStyle);
			holder.progressBar.setWidth(0);
			holder.progressBar.setOnSpeedPlayBtnClickListener(mSpeedPlayBtnClickLs);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)view.getTag();
		}
		
		if(mList.size() > position)
		{
			H264_DVR_FILE_DATA data = mList.get(position);
			// A null entry is shown as the live card rather than a recording.
			if(data == null)
			{
				holder.progressBar.setTitleName("");
				holder.progressBar.setBottomText(FunSDK.TS("Live"));
			}
			else
			{
				holder.progressBar.setTitleName(data.getStartTimeOfDay());
				holder.progressBar.setBottomText(FunSDK.TS("PlayBack"));
			}
			holder.progressBar.setTag(position);
			
			// Only the cache is consulted; loading is left to setBitmaps/updateBitmaps.
			Bitmap bitmap = getBitmapFromMemCache(position);
			if(bitmap != null)
			{
				holder.progressBar.setImageBitmap(bitmap);
			}
			else
			{
				holder.progressBar.setImageResource(R.color.thumbnail_bg_color);
			}
			
			if ( mMode == MODE_PLAY ) {
				holder.progressBar.getPlayBtn().setBackgroundResource(R.drawable.playback_play_sel);
				changeViewState(holder.progressBar, position, mSelectedId == position, (mClickedId == position), false);
			} else {
				holder.progressBar.getPlayBtn().setNormalBg(R.drawable.correct_nor);
				holder.progressBar.getPlayBtn().setSelectedBg(R.drawable.correct_sel);
				if ( mSelectedDatas.containsKey(position) ) { //下载视频画选中状态
					holder.progressBar.getPlayBtn().setBtnValue(mSelectedDatas.get(position));
				}  else {
					holder.progressBar.getPlayBtn().setBtnValue(0);
				}
				changeViewState(holder.progressBar, position, false, false, false);
			}
		}
		else
		{
			// Position past the list end: reset to the small, unclicked state.
			changeViewState(holder.progressBar, 0, false, false, false);
		}
		
		return view;
	}

	/**
	 * Selected cards use mWidth x mHeight and others 3/4 of each, e.g. 142x80 becomes 106x60.
	 * Clicked cards swap the play button for fast/slow buttons, and isUnNormalPlay also shows the
	 * normal-speed button. A null view or one without layout params is left alone.
	 */
	private void changeViewState(SquareProgressBar view, int position, boolean isSelected, boolean isClicked,
			boolean isUnNormalPlay)
	{
		if ( view != null ) {
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			if ( layoutParams != null ) {
				if ( isSelected ) {
					layoutParams.width = mWidth;
					layoutParams.height = mHeight;
				} else {
					layoutParams.width = mWidth * 3 / 4;
					layoutParams.height = mHeight * 3 / 4;
					view.hideFastPlayBtn();
					view.hideSlowPlayBtn();
				}
				
				if ( isClicked ) {
					view.hidePlayBtn();
					view.showFastPlayBtn();
					view.showSlowPlayBtn();
				} else {
					view.showPlayBtn();
				}
				
				if ( isUnNormalPlay ) {
					view.showNormalPlayBtn();
				}
				
				// Needed for the changed layout params to take effect.
				view.requestLayout();
			}
		}
	}
	
	/**
	 * Full-width cards that fit in nWidth, plus 10; e.g. 720 px with mWidth 142 gives 5 + 10 = 15.
	 * A zero width still gives 10.
	 */
	public void setDisplayNum(int nWidth)
	{
		mDisplayNum = nWidth / mWidth + 10;
	}
	
	/**
	 * Shrinks the previously selected card and restores its start-time title, which
	 * updatePlayTimes may have replaced, then enlarges position. It leaves mSelectedId unchanged;
	 * onItemSelected stores it afterwards.
	 */
	public void updatePlayState(int position, boolean isClicked, boolean isUnNormalPlay)
	{
		if ( mMode == MODE_PLAY ) {
			if ( mSelectedId != position ) {
				SquareProgressBar view = (SquareProgressBar)mView.findViewWithTag(mSelectedId);
				changeViewState(view, mSelectedId, false, false, isUnNormalPlay);
				
				if ( mSelectedId >= 0 && mSelectedId < mList.size() ) {
					H264_DVR_FILE_DATA data = mList.get(mSelectedId);
					if ( data != null && view != null ) {
						view.setTitleName(data.getStartTimeOfDay());
					}
				}
			}
			
			SquareProgressBar view = (SquareProgressBar)mView.findViewWithTag(position);
			changeViewState(view, position, true, isClicked, isUnNormalPlay);
			
			if ( isClicked ) {
				mClickedId = position;
			}
		}
	}
	
	public void updatePlayTimes(int position, String time)
	{
		if ( mMode == MODE_PLAY ) {
			SquareProgressBar view = (SquareProgressBar)mView.findViewWithTag(position);
			if(view != null)
			{
				view.setTitleName(time);
			}
		}
	}
	
	/**
	 * Flips the check value between 0 and 1 and records it; an off-screen position is ignored.
	 */
	public void updateFileSelected(int position)
	{
		SquareProgressBar view = (SquareProgressBar)mView.findViewWithTag(position);
		if(view != null)
		{
			int checked = view.getPlayBtn().getBtnValue() == 0 ? 1 : 0;
			mSelectedDatas.put(position, checked);
			view.getPlayBtn().setBtnValue(checked);
		}
	}
	
	public void changeMode(int mode)
	{
		mMode = mode;
		// Switching mode drops all check marks.
		mSelectedDatas.clear();
		notifyDataSetChanged();
	}
	
	public int getMode()
	{
		return mMode;
	}
	
	/**
	 * Returns the field itself, so callers see later toggles.
	 */
	public HashMap<Integer, Integer> getSelectedDatas()
	{
		return mSelectedDatas;
	}

	/**
	 * Writes an entry for every position, so getView uses these values instead of the 0 default.
	 */
	public void setSelectedAll(boolean selectedAll) 
	{
		for (int i = 0 ; i < mList.size() ; i++ ) {
			mSelectedDatas.put(i, selectedAll ? 1:0);
		}
		
		notifyDataSetChanged();
	}

	/**
	 * On a new position, resizes cards, loads thumbnails around it, then stores it; the outside
	 * listener is told on every call, repeats included.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if(mSelectedId != position)
		{				
			updatePlayState(position, mClickedId == position, false);
			setBitmaps(position);
			mSelectedId = position;
		}
		
		if(mItemSelectedLs != null)
		{
			mItemSelectedLs.onItemSelected(parent, view, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * The outside listener hears isNew before the card switches to speed buttons; a repeat click
	 * on the same card changes nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		boolean isNew = false;
		if(mClickedId != position)
		{
			isNew = true;
		}
		
		if(mItemClickLs != null)
		{
			mItemClickLs.onItemClick(view, position, isNew);
		}
		
		if ( isNew ) {
			updatePlayState(position, true, false);
		}
	}
	
	/**
	 * Centres a window of mDisplayNum positions on position, clamped at 0 to mDisplayNum/2 + 1
	 * items. With mDisplayNum 15 and position 3, the start 3 - 7 = -4 becomes 0 with 8 items
	 * (0..7). Nothing happens unless setSupportThumb(true) was called.
	 */
	public void setBitmaps(int position)
	{
		if( mIsThumb )
		{
			mFirstVisibleItem = position - mDisplayNum / 2;
			if( mFirstVisibleItem >= 0)
			{
				mVisibleItemCount = mDisplayNum;
			}
			else
			{
				mVisibleItemCount = mDisplayNum / 2 + 1;
				mFirstVisibleItem = 0;
			}
			BaseThreadPool.getInstance().doTaskBySinglePool(new Thread()
			{
				public void run() 
				{
					loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
					super.run();
				}
			});
		}
	}
	
	/**
	 * Like setBitmaps but with a caller-given window and no mIsThumb check.
	 */
	public void updateBitmaps(int firstVisibleItem, int visibleItemCount)
	{
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		BaseThreadPool.getInstance().doTaskBySinglePool(new Thread() {
			
			public void run() 
			{
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
				super.run();
			}
		});

	}
	
	/**
	 * Runs in the pool task: resets each in-range item to -1 so the handler may request it, then
	 * posts one message per position, null entries included.
	 */
	private void loadBitmaps(final int firstVisibleItem, final int visibleItemCount) 
	{
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) 
		{
			if(i < mList.size())               
			{
				H264_DVR_FILE_DATA item = mList.get(i);
				if(item != null)
				{
					item.downloadStatus = -1;
				}
				loadBitmap(i);
				System.out.println("loadBitmp--------->"+i);
			}
		}
	}
	
	private void loadBitmap(int position)
	{
		if(position < 0 || position >= mList.size())
		{
			return;
		}
		// Posting moves the work onto the handler's thread, where views can be touched.
		Message msg = Message.obtain();
		msg.what = 0;
		msg.arg1 = position;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Returns the stored entry as JSON text, or null when name is not a known IndexFile.
	 */
	private String getJSONByFileName(String name)
	{
		synchronized (mExFileInfo) {
			JSONObject job = mExFileInfo.get(name);
			String ret = null;
			if ( job != null ) {
				ret = job.toString();
			}
			return ret;
		}
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener item)
	{
		mItemSelectedLs = item;
	}
	
	public void setOnItemClickListener(OnItemClickListener item)
	{
		mItemClickLs = item;
	}
	/**
	 * Callbacks become handler messages for position ex.seq. 5534 shows the default background;
	 * 5535 and 6204 set the item's status to 3 and post a reload so the handler reads the saved
	 * file.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		case 5534:
			Message message = Message.obtain();
			message.what = 1;
			message.arg1 = ex.seq;
			mHandler.sendMessage(message);
			break;
		case 5535:
		case 6204:
			// Ignored once clearData has reset the download id.
			if(mThumbDownloadId != 0)
			{
				if(ex.seq < mList.size())
				{
					mList.get(ex.seq).downloadStatus = 3;
					loadBitmap(ex.seq);
					System.out.println("loadBitmp--------->"+ex.str);
				}
			}
			break;
		default:
			break;
		}
		return 0;
	}
	
	public void setOnSpeedPlayBtnClickListener(SquareProgressBar.OnSpeedPlayBtnClickListener ls)
	{
		mSpeedPlayBtnClickLs = ls;
	}
	
	/**
	 * Releases the id registered in initData.
	 */
	public void onDestroy()
	{
		if(mUserId != 0)
		{
			FunSDK.UnRegUser(mUserId);
		}
	}
	
	public class ViewHolder
	{
		private SquareProgressBar progressBar;
	}
	
	/**
	 * clickedChanged is true when the click hits a different card from the previous one.
	 */
	public interface OnItemClickListener
	{
		public void onItemClick(View view, int position, boolean clickedChanged);
	}
}
