/*
 * Renders device rows with a name, serial, online or IDR sleep state, an optional drag handle and
 * a thumbnail loaded from a cached snapshot on a background task. Each row carries its ViewHolder
 * under key Integer.MAX_VALUE and its current position as the plain tag. The state icon is tagged
 * "dev_state:" plus the device id. updateDevState, refreshIDRItem and idrWeakAnim use these tags
 * with findViewWithTag to update a visible row in place without a full redraw. updateData, remove
 * and insert change the list and call notifyDataSetChanged.
 */
package com.sydevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.model.IDRModel;
import com.sydevia.widget.DragListView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapterSimple extends DeviceListAdapterBase {
	
	public DragListView mListView;
	private List<SDBDeviceInfo> mDevInfoList;
	private DisplayMetrics dm;
	private int mScreenWidth;
	/**
	 * Holds the st_7_nType of the most recently bound row; every getView overwrites it.
	 */
	private int type = -1;
	public DeviceListAdapter.IDRListener mIDRListener;
	private List<ViewHolder> mViewBuf = new ArrayList<ViewHolder>();

	public DeviceListAdapterSimple(Activity activity, DragListView listView, List<SDBDeviceInfo> mDevInfoList) {
		this.mActivity = activity;
		this.mDevInfoList = mDevInfoList;
		mListView = listView;
		dm = new DisplayMetrics();
		// Screen width is captured once here; getView sizes each row's first child from it.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return mDevInfoList == null ? 0 : mDevInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder{
		RelativeLayout rl;
		ImageView mIvBackground;
		TextView mTvName;
		TextView mTvDevNo;
		ImageView mIvState;
		ImageView mDragView;
		ImageView mCoverImageView;
		ImageView.ScaleType mDefaultScaleType;
	}

	private boolean mDragEnable = false;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_device_list_simple, parent, false);
			holder = new ViewHolder();
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.layoutRoot);
			BaseActivity.InitItemLaguage(holder.rl);
			holder.mIvBackground = (ImageView) convertView.findViewById(R.id.imageview);
			holder.mTvName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.mTvDevNo = (TextView) convertView.findViewById(R.id.devno_tv);
			holder.mIvState = (ImageView) convertView.findViewById(R.id.state_tv);
			holder.mDragView = (ImageView) convertView.findViewById(R.id.show_drag_view);
			holder.mCoverImageView = (ImageView) convertView.findViewById(R.id.fish_eye_cover);
			holder.mDefaultScaleType = holder.mIvBackground.getScaleType();
			// holder is kept under a keyed tag; the plain tag holds the position
			convertView.setTag(Integer.MAX_VALUE, holder);
			mViewBuf.add(holder);
		} else {
			holder = (ViewHolder) convertView.getTag(Integer.MAX_VALUE);
		}


		// Set on every bind, reused rows included, so findViewWithTag(pos) in idrWeakAnim finds
		// the row currently showing that position.
		convertView.setTag(position);

		// Drag handle visibility follows mDragEnable at bind time.
		if(mDragEnable){
			holder.mDragView.setVisibility(View.VISIBLE);
		}else{
			holder.mDragView.setVisibility(View.GONE);
		}

		String devId = G.ToString(mDevInfoList.get(position).st_0_Devmac);

		holder.mIvBackground.setTag(position);
		holder.mIvState.setTag("dev_state:" + devId);

		String devName;
		// Stored names are decoded as UTF-8 and HTML-unescaped; a missing name falls back to the
		// device id.
		if(mDevInfoList.get(position).st_1_Devname != null){
			devName = G.UnescapeHtml3(G.ToString(mDevInfoList.get(position).st_1_Devname, "UTF-8"));
		}else {
			devName = devId;
		}

		holder.mTvName.setText(devName);
		holder.mTvDevNo.setText(devId);
		// Set the state
		holder.mIvState
				.setBackgroundResource(mDevInfoList.get(position).isOnline ? R.drawable.icon_online
						: R.drawable.icon_offline);


		if(!XUtils.contrast(devId,"")){
			type = mDevInfoList.get(position).st_7_nType;
			// Types 10, 9 and 17 crop to fill. Others get the scale type captured at inflation,
			// restored explicitly because a reused row may still carry CENTER_CROP.
			if (type == 10 || type == 9 || type == 17) {
				holder.mIvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				holder.mIvBackground.setScaleType(holder.mDefaultScaleType);
			}
			// The snapshot path combines the device id with the current channel; for example, id
			// ABC on channel 0 gives ABC_0.jpg under PATH_PHOTO_TEMP.
			String filePath = MyApplication.PATH_PHOTO_TEMP + File.separator +  devId + "_" + DataCenter.Instance().nOptChannel + ".jpg";
			SDK_FishEyeFrame fishFrame = FunSDK.JPGHead_Read_Exif(filePath);
			// The cover image is shown only when the file's EXIF header yields an
			// SDK_FishEyeFrameSW; no header, or another frame type, hides it.
			if (fishFrame != null) {
				if (fishFrame instanceof SDK_FishEyeFrameSW) {
					holder.mCoverImageView.setVisibility(View.VISIBLE);
				} else {
					holder.mCoverImageView.setVisibility(View.GONE);
				}
			} else {
				holder.mCoverImageView.setVisibility(View.GONE);
			}
			// A new task starts on each bind. It tags the image with filePath, so an older task
			// whose row has since been rebound to another path discards its result.
			new UpdateImageTask(mActivity, holder.mIvBackground, filePath).execute();
			holder.mIvBackground.setVisibility(View.VISIBLE);
		}else {
			holder.mIvBackground.setVisibility(View.GONE);
		}

		ViewGroup.LayoutParams lp = ((RelativeLayout)convertView).getChildAt(0).getLayoutParams();
		// The first child's width is a quarter of the screen and its height three fifths of that
		// width; for example, a 1080 px screen gives 270 x 162.
		if (lp != null && mScreenWidth > 0) {
			lp.width = mScreenWidth / 4;
			lp.height = lp.width * 3 / 5;
		}

		if(Define.isIDR(mDevInfoList.get(position).st_7_nType)){
			idrStateHandle(position, devId, holder.mIvState);
		}

		// A pending location animates whichever row is bound first, not necessarily the row at
		// that position, and then clears itself.
		if(location>=0){
            startPositionAnimation(convertView);
		}

		return convertView;
	}

	/**
	 * Only acts when the device's state icon is on screen. The position comes from a linear scan
	 * comparing getSN() with devId, taking the first match.
	 */
	public void refreshIDRItem(String devId) {
		ImageView iv = (ImageView)mListView.findViewWithTag("dev_state:"+devId);
		if(iv != null){
			int pos=-1;
			for(int i=0;i<mDevInfoList.size();i++){
				if(mDevInfoList.get(i).getSN().equals(devId)){
					pos=i;
					break;
				}
			}
			if(pos >= 0 ){
				idrStateHandle(pos,devId, iv);
			}
		}
	}

	/**
	 * Leaves the icon unchanged for offline devices and for state codes outside 10000 to 10004.
	 * mIDRListener must already be set when an online row reaches here.
	 */
	public void idrStateHandle(int position, String devId, ImageView iv) {

		if(iv!=null) {
			if (mDevInfoList.get(position).isOnline) {
				int state = mIDRListener.getState(devId);
				switch (state) {
					case 10000: {
						iv.setBackgroundResource(R.drawable.anim_idr_awaken_txt);
						AnimationDrawable animationDrawable = (AnimationDrawable) iv.getBackground();
						animationDrawable.start();
						break;
					}

					case 10001:
						iv.setBackgroundResource(R.drawable.icon_online);
						break;

					case 10002:
					case 10004:
						iv.setBackgroundResource(R.drawable.prepare_sleep);
						break;

					case 10003:
						// For state 10003 the IDRModel checks choose, in this priority, the online
						// icon, the un-wake-up icon, or the sleep icon.
						if (IDRModel.isWeak(devId)) {
							iv.setBackgroundResource(R.drawable.icon_online);
						}else if(IDRModel.isUnWeakUp(devId)) {
							iv.setBackgroundResource(R.drawable.ico_un_wake_up);
						}else{
							iv.setBackgroundResource(R.drawable.ic_sleep);
						}
						break;

					default:
				}
			}
		}
	}

	/**
	 * Restarts the awaken animation on the visible row at pos; nothing happens without an IDR
	 * listener or when that row is not on screen.
	 */
	public void idrWeakAnim(int pos) {
		if(mIDRListener!=null) {
			SDBDeviceInfo info = mDevInfoList.get(pos);
			if (info != null) {
				View ConvertView = mListView.findViewWithTag(pos);
				if (ConvertView != null) {
					ViewHolder holder = (ViewHolder) ConvertView.getTag(Integer.MAX_VALUE);
					if (holder != null) {
						holder.mIvState.setBackgroundResource(R.drawable.anim_idr_awaken_txt);
						AnimationDrawable animationDrawable = (AnimationDrawable) holder.mIvState.getBackground();
						animationDrawable.start();
					}
				}
			}
		}
	}
	
	/**
	 * Changes only the state icon of a visible row. getView redraws from the list's isOnline, so
	 * this change lasts only until that row is rebound.
	 */
	public void updateDevState(String sn, boolean state) {
		ImageView iv = (ImageView) mListView.findViewWithTag("dev_state:" + sn);
		if (iv != null) {
			iv.setBackgroundDrawable(state ? mActivity
					.getResources().getDrawable(R.drawable.icon_online) : mActivity
					.getResources().getDrawable(R.drawable.icon_offline));
		}
	}

	class UpdateImageTask extends AsyncTask<Void, Integer, Integer> {
		Bitmap mBitmap = null;
		String mPath;
		String thumbnailPath;
		ImageView mImage;

		UpdateImageTask(Context context, ImageView image, String path) {
			mImage = image;
			mPath = path;
			image.setTag(path);
			thumbnailPath = MyApplication.PATH_DEVICE_TEMP;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Runs off the UI thread and builds a 352 x 288 thumbnail from the snapshot, passing
			// PATH_DEVICE_TEMP alongside the source path.
			mBitmap = com.ui.controls.XImages.XImagesListAdapter.getImageThumbnail(thumbnailPath, mPath, 352, 288);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Object curPath = mImage.getTag();

			// Applies the bitmap only if the image's tag still equals this task's path; otherwise
			// the row was rebound and the unused bitmap is recycled.
			if (null != curPath && mPath.equals(curPath)) {
				// The bitmap previously shown is kept under the state_tv key and recycled only
				// after the new image or the fallback is set, so it is no longer displayed when
				// recycled.
				Bitmap old = (Bitmap) mImage.getTag(R.id.state_tv);
				if(mBitmap != null)
				{
					mImage.setImageBitmap(mBitmap);
					File f = new File(mPath);
					if(f != null){
						Long lLastTime = f.lastModified();
						mImage.setTag(R.id.imageview, lLastTime);
					}
					mImage.setTag(R.id.state_tv, mBitmap);
				}else{
					mImage.setTag(R.id.state_tv, null);
					// When no thumbnail could be made, the placeholder monitor_bg is shown.
					mImage.setImageResource(R.drawable.monitor_bg);
				}
				if(old != null)
					old.recycle();
			} else {
				if (mBitmap != null) {
					mBitmap.recycle();
					mBitmap = null;
				}
			}
		}
	}

	@Override
	public void updateData(List<SDBDeviceInfo> devinfolist) {
		if (null != devinfolist) {
			SoftReference<List<SDBDeviceInfo>> sr = new SoftReference<List<SDBDeviceInfo>>(devinfolist);
			if(sr!=null){
				mDevInfoList = sr.get();
				if (null == mDevInfoList) {
					mDevInfoList.clear();
					mDevInfoList = devinfolist;
				}
			}
		}
		// The redraw happens even when devinfolist is null, using the current list.
		notifyDataSetChanged();
	}

	public void remove(int s){
		mDevInfoList.remove(s);
		notifyDataSetChanged();
	}

	public void insert(int pos, SDBDeviceInfo objects){
		mDevInfoList.add(pos,objects);
		notifyDataSetChanged();
	}

	public void setIDRListener(DeviceListAdapter.IDRListener mIDRListener) {
		this.mIDRListener = mIDRListener;
	}

	public boolean isDragEnable() {
		return mDragEnable;
	}

	/**
	 * Does not redraw; handles appear or hide only after the next notifyDataSetChanged.
	 */
	public void setDragEnable(boolean dragEnable) {
		this.mDragEnable = dragEnable;
	}
}
