/*
 * Shows a device's alarm pictures as a list of thumbnails and lets the user select, download,
 * share or delete them. The alarm list is read from DataCenter at creation; LocalMedia turns each
 * alarm into a list item, and LocalFileImages draws the rows and asks for any missing thumbnail.
 * Thumbnail, download and share requests go into three queues, and MpsClient sends them one at a
 * time. OnFunSDKResult routes each result back by its seq value (1 thumbnail, 0 download, 2 share)
 * and sends the next request. Edit mode is held in mShowCheck and the bottom menu's visibility,
 * and selection lives in each item's mChecked flag.
 */
package com.sydevia.devset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XImages.IImagesAdapter;
import com.ui.controls.XImages.XImagesItemData;
import com.ui.controls.XImages.XImagesListAdapter;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.XDlg;
import com.xm.csee.R;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.entity.ItemData;
import com.sydevia.manager.MediaManager;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.MacroUtils;
import com.sydevia.utils.ShareToPlatform;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmPicActivity extends BaseActivity implements XTitleBar.OnRightClickListener, ButtonCheck.OnButtonClickListener

{
	private XTitleBar mTitle;
    private ButtonCheck mBcSelect;
    private ButtonCheck mBcDelete;
    private ButtonCheck mBcDownload;
    private ButtonCheck mBcShare;
    private ButtonCheck mBcCancle;
    /**
     * Check-mode flag. OnShow reads it to show or hide each row's checkbox, and while it is true a
     * tap on an item toggles its selection instead of opening the viewer.
     */
    boolean mShowCheck = false;
    private RelativeLayout mBottomMenu;
    private List<AlarmInfo> mAlarmInfo;
    private LocalMedia mLM;
    private MediaManager mMediaManeger;
    private FileUpdate mFileUpdate;
    private ListView mLv;
    private List<XImagesItemData> datas;
    /**
     * Select-all state. It flips on each press of the select button and is not reset when edit
     * mode ends.
     */
    private boolean mIsSelectedAll = false;
    

	@Override
	public void MyOnCreate(Bundle savedInstanceState){
		setContentView(R.layout.devset_alarmpic);
        // Must be set before initView, because LocalMedia builds one item per entry of this list.
        mAlarmInfo = DataCenter.Instance().getAlarmInfos();
        initView();
        APP.DismissWait();
	}
	private void initView() {
		mFileUpdate = FileUpdate.getInstance();
		mTitle = (XTitleBar) findViewById(R.id.alarm_mess_pic_title);
		mBottomMenu = (RelativeLayout) findViewById(R.id.mess_pic_bottom);
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		// 获取右侧按钮事件
		mTitle.setRightIvClick(this);
		mLv = (ListView) findViewById(R.id.alarm_mess_pic);
		mLM = new LocalMedia(mLv);
		mLM.mLAT.StartLoadThread();
		datas = mLM.mLAT.GetItemsData();

		mMediaManeger = new MediaManager();
		mBcDownload = (ButtonCheck) findViewById(R.id.edit_download);// 下载
		mBcCancle = (ButtonCheck) findViewById(R.id.edit_cancle);// 取消
		// 所有编辑状态下，选择
		mBcSelect = (ButtonCheck) findViewById(R.id.edit_select);
		mBcShare = (ButtonCheck) findViewById(R.id.edit_share);
		mBcDelete = (ButtonCheck) findViewById(R.id.edit_delete);
		// ButtonCheck的单击事件
		mBcDownload.setOnButtonClick(this);
		mBcCancle.setOnButtonClick(this);
		mBcSelect.setOnButtonClick(this);
		mBcShare.setOnButtonClick(this);
		mBcDelete.setOnButtonClick(this);

		if (!MacroUtils.supportAlarmMessageDelete(this)) {
			mBcDelete.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Three request queues: thumbnails, downloads into the photo folder, and pictures for sharing.
	 * A new request goes to the front, and a request is sent only when its queue grows from empty
	 * to one entry. Each result removes its entry by path and then sends the new front, so the
	 * most recent request is served next.
	 */
	List<DownItemData> mDownShowImages = new ArrayList<DownItemData>();
	List<DownItemData> mDownOrgImages = new ArrayList<DownItemData>();
	List<DownItemData> mShareOrgImages = new ArrayList<DownItemData>();
	/**
	 * Destination paths for the current share. A path is dropped when its download fails, and the
	 * paths left are shared once the queue drains.
	 */
	List<String> mSharePath = new ArrayList<String>();
	String mSPath = null;

    /**
     * One queued picture request. mPath is both where the file is saved and the key a result is
     * matched back by, and mSeq comes back in the result to pick the queue.
     */
    public class DownItemData{
		public int width = 0;
		public int height = 0;
		public int mSeq;
		public int mType;
		public String mPath;
		public AlarmInfo info;
	}
	
    /**
     * Returns "0" and queues nothing when the path is null or the alarm has no picture or id;
     * otherwise it returns "". A path already queued is moved to the front instead of added twice.
     * Example: with queue [A] and A in flight, a request for B gives [B, A] and sends nothing;
     * when A's result arrives, A is removed and B is sent.
     */
    String downloadImage(String path, AlarmInfo alarmInfo, List<DownItemData> downList, int nType, int nSeq , int imgWidth, int imgHeight) {
    	
		if ((path == null) || (alarmInfo.getPicSize() == 0) || (alarmInfo.getId() == null)) {
			return "0";
		}

		DownItemData down = null; 
		for(int i=0; i<downList.size(); i++) {
			if (path.equals(downList.get(i).mPath)){
				down = downList.get(i);
				downList.remove(i);
				break;
			}
		}
		if (down == null) {
			down = new DownItemData();
			down.info = alarmInfo;
			down.mPath = path;
			down.mType = nType;
			down.mSeq = nSeq;
			down.width = imgWidth;
			down.height = imgHeight;
		}
		

		downList.add(0, down);
		
		// 队列中只有这一项时立即开始下载
		if (downList.size()==1) {
			downloadImage(downList);
		}
	
		return "";
	}
    /**
     * Sends the entry at the front of the queue. The SDK reports back under message 6004 with the
     * same seq and the saved path in ex.str.
     */
    void downloadImage(List<DownItemData> downList){
		// A share queued after a cancel waits until the cancelled request's result arrives.
		if (downList.isEmpty() || (downList == mShareOrgImages && isCancle)){
			return;
		}
    		DownItemData down = downList.get(0);
    		AlarmInfo alarmInfo = down.info;
			
    		XPMS_SEARCH_ALARMPIC_REQ  downInfo= new XPMS_SEARCH_ALARMPIC_REQ ();
    		G.SetValue(downInfo.st_0_Uuid, GetCurDevId());
    		// Alarm ids must be decimal numbers, since parseLong throws NumberFormatException
    		// otherwise.
    		downInfo.st_2_ID = Long.parseLong(alarmInfo.getId());
    		downInfo.st_3_Res[0] = (byte) down.mType;	//1-显示图  0-原图
    		MpsClient.DownloadAlarmImage(GetId(), GetCurDevId(), down.mPath, alarmInfo.getOriginJson(), down.width, down.height, down.mSeq);
	}
    /**
     * Removes only the first entry whose path matches. A path not in the queue, as after a cancel
     * cleared it, leaves the queue unchanged.
     */
    void onComplete(List<DownItemData> downList, String path){
		for(int i=0; i<downList.size(); i++) {
			if (downList.get(i).mPath.equals(path)) {
				downList.remove(i);
				break;
			}
		}
		
	}
    /**
     * Same removal as onComplete, used for the share queue.
     */
    void onCompleteShare(List<DownItemData> downList, String path){
		for(int i=0; i<downList.size(); i++) {
			if (downList.get(i).mPath.equals(path)) {
				downList.remove(i);
				break;
			}
		}
	}
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
        case 6004: // 报警图片下载结果
        {
        	// The finished entry must be removed before the next is sent, because it may still be
        	// at the front and would be requested again.
        	if (ex.seq == 1) {
        		onComplete(mDownShowImages, ex.str);
        		downloadImage(mDownShowImages);

    			// A non-negative arg1 means success, and the row is refreshed only when the file
    			// really exists.
    			if (msg.arg1>=0) {
    				File file = new File(ex.str);
    				if(file.exists()){
    					mLM.mLAT.ImageUpdate(ex.str);
    				}
    			}
        	}else if (ex.seq == 0){
        		// FileUpdate is told about each finished original, whether it succeeded or failed.
        		mFileUpdate.onUpdateImageFile(0, ex.str);
    			onComplete(mDownOrgImages, ex.str);
        		
            	// After a cancel the queue is already empty, so a late result only closes the
            	// dialog again.
            	if (mDownOrgImages.isEmpty()) {
            		XDlg.Dismiss();
            	}else{
            		XDlg.setProgressPercent(FunSDK.TS("remain")+":"+mDownOrgImages.size());
            		XDlg.setSecondaryProgress(mDownOrgImages.size());
            		downloadImage(mDownOrgImages);
            	}
        	}else if (ex.seq == 2){
        		// After a cancel, the late result of the request in flight resets isCancle and
        		// only starts a share queued meanwhile, if any.
        		if (isCancle) {
        			isCancle = false;
        			downloadImage(mShareOrgImages);
        			break;
        		}
    			onCompleteShare(mShareOrgImages, ex.str);
    			// A failed picture is dropped from the share list, so only downloaded files are
    			// shared.
    			if (msg.arg1 < 0) {
    				mSharePath.remove(ex.str);
    			}
        		
            	// Sharing starts only after every queued picture is done.
            	if (mShareOrgImages.isEmpty()) {
            		XDlg.Dismiss();
					ShareToPlatform.getInstance(this).sharePicture(mSharePath);
            	}else{
            		XDlg.setProgressPercent(FunSDK.TS("remain")+mShareOrgImages.size());
            		XDlg.setSecondaryProgress(mShareOrgImages.size());
            		downloadImage(mShareOrgImages);
            	}
        	}else if (ex.seq == 4) {
        	}
        } break;
		case 6012: // 删除报警消息结果
			if (msg.arg1 < 0) {
				Toast.makeText(this, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
			}else{
				// SetDelete's result decides whether the list is redrawn. On success the delete
				// flag is reset either way.
				if (mMediaManeger.SetDelete(mLM.mLAT)) {
					mLM.mLAT.Update();
				}
				mMediaManeger.setIsDelete(false);
				Toast.makeText(this, FunSDK.TS("Delete_S"), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return 0;
	}	
	@Override
	public void OnClicked(int id) {
	}
	@Override
	public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
		switch (bc.getId()) {
		case R.id.edit_download:// 下载
			mDownOrgImages.clear();
			datas = mLM.mLAT.GetItemsData();
			for (int n = 0; n < datas.size(); n++) {
				XImagesItemData item = datas.get(n);
				AlarmItemData data = (AlarmItemData) item.mUserObj;
				// The file name is built from the item's own alarm.
				if (data.mChecked) {
					String path = MyApplication.PATH_PHOTO + File.separator + GetCurDevId() + "_"
							+ data.info.getId() + "_" + data.info.getStartTime() + ".jpg";
					downloadImage(path,data.info, mDownOrgImages, 0, 0, 0, 0);
				}
			}
			
			// The count is zero when nothing is checked or when every checked alarm lacks a
			// picture or id.
			if (mDownOrgImages.size()==0) {
				Toast.makeText(this, FunSDK.TS("download_pic_tip"), Toast.LENGTH_SHORT).show();
			}
			else {
				// The first request is already sent by the time this dialog opens. Cancelling
				// clears the queue, so results that still arrive remove nothing and the chain
				// stops.
				XDlg.showProgressBar(this,
						FunSDK.TS("wnd_download"),
						FunSDK.TS("wnd_download")+":"+mDownOrgImages.size(), FunSDK.TS("remain")+":"+mDownOrgImages.size(),
						FunSDK.TS("wnd_cancel"), new View.OnClickListener() {
							
							public void onClick(View arg0) {
								mDownOrgImages.clear();
								XDlg.Dismiss();							
							}
						});
				
				XDlg.setProgressTotal(mDownOrgImages.size());
			}
			break;
		case R.id.edit_cancle:// 取消
			mBottomMenu.setVisibility(View.GONE);
			mShowCheck = false;
			mMediaManeger.SetCancelAll(mLM.mLAT);
			break;
		case R.id.edit_select:
			mIsSelectedAll = !mIsSelectedAll;
			mMediaManeger.SetSelectedAll(mLM.mLAT, mIsSelectedAll);
			break;
		case R.id.edit_delete:// 删除
			datas = mLM.mLAT.GetItemsData();
			List<String> mDeleteList = new ArrayList<String>();
			// Checked ids are joined with a trailing separator; for example, ids 12 and 34 give
			// "12;34;". The outcome arrives as message 6012.
			StringBuffer sb = new StringBuffer();
			for (int n = 0; n < datas.size(); n++) {
				XImagesItemData item = datas.get(n);
				AlarmItemData data = (AlarmItemData) item.mUserObj;
				if (data.mChecked) {
					sb.append(data.info.getId());
					sb.append(";");
					mDeleteList.add(data.info.getId());
				}
			}
			// The string is empty only when no row is checked, and then nothing is sent.
			if(XUtils.isEmpty(sb.toString())){
				Toast.makeText(this, FunSDK.TS("delete_pic_tip"), Toast.LENGTH_SHORT).show();
				break;
			}
			MpsClient.Delete(GetId(), GetCurDevId(), sb.toString(), 0);
			break;
		case R.id.edit_share:

			// Both lists are reset so a new share never includes paths from an earlier one.
			mShareOrgImages.clear();
			mSharePath.clear();
			datas = mLM.mLAT.GetItemsData();
			for (int n = 0; n < datas.size(); n++) {
				XImagesItemData item = datas.get(n);
				AlarmItemData data = (AlarmItemData) item.mUserObj;
				if (data.mChecked) {
					mSPath = MyApplication.PATH_PUSH_DOWNLOAD_PHOTO + File.separator + GetCurDevId() + "_"
							+ data.info.getId() + "_" + data.info.getStartTime() + ".jpg";
					// Only alarms that were really queued get a path, which keeps mSharePath in
					// step with the queue.
					if(!downloadImage(mSPath, data.info, mShareOrgImages, 0, 2, 0, 0).equals("0")) {
						mSharePath.add(mSPath);
					}
				}
			}
			
			if (mSharePath.size()==0) {
				Toast.makeText(this, FunSDK.TS("share_pic_tip"), Toast.LENGTH_SHORT).show();
			}
			else {
				XDlg.showProgressBar(this,
						FunSDK.TS("wnd_download"),
						FunSDK.TS("wnd_download")+":"+mShareOrgImages.size(), FunSDK.TS("remain")+":"+mShareOrgImages.size(),
						FunSDK.TS("wnd_cancel"), new View.OnClickListener() {
							
							public void onClick(View arg0) {
								// Setting isCancle stops downloadImage from sending a new share
								// until the cancelled request's result has come back.
								mShareOrgImages.clear();
								isCancle = true;
								XDlg.Dismiss();							
							}
						});
				
				XDlg.setProgressTotal(mShareOrgImages.size());
				
			}
			
			break;
		}
		return false;
	}
    
    /**
     * Thumbnail cache path. The file name's third underscore-separated field is the alarm start
     * time, which getTitle parses back out for the row's label.
     */
    String getAlarmPath(AlarmInfo info){
		return MyApplication.PATH_PHOTO_TEMP + File.separator + GetCurDevId() + "_"
				+ info.getId() + "_" + info.getStartTime() + "_1" + "_alarm_temp" + ".jpg";
    	
    }
    
    /**
     * Row binder for the list: it builds each row view, fills it from an AlarmItemData, and
     * handles checkbox clicks, taps and long presses on it.
     */
    class LocalFileImages implements IImagesAdapter, ButtonCheck.OnButtonClickListener, View.OnClickListener, View.OnLongClickListener{
		@Override
		public View NewView(Context context) {
			View root = LayoutInflater.from(context).inflate(R.layout.item_image, null);
			ButtonCheck bc = (ButtonCheck) root.findViewById(R.id.bcSelected);
			bc.setOnButtonClick(this);
			
			ImageView iv = (ImageView) root.findViewById(R.id.imageView1);
			iv.setOnClickListener(this);
			iv.setOnLongClickListener(this);
			return root;
		}

		@Override
		public ImageView GetImageView(View v) {
			ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
			return iv;
		}

		@Override
		public void OnShow(View v, Object obj) {
			ButtonCheck bc = (ButtonCheck) v.findViewById(R.id.bcSelected);
			AlarmItemData data = (AlarmItemData)obj;
			// Rows are reused, so the checkbox value and visibility are set again from the item
			// every time the row is shown.
			bc.setBtnValue(data.mChecked?1:0);
			bc.setVisibility(mShowCheck ? View.VISIBLE : View.INVISIBLE);
			bc.setTag(obj);
			
			int[] times = new int[6];
			getTitle(data.mPath, times);
			TextView tv = (TextView) v.findViewById(R.id.tvContext);
			String time = String.format("%02d:%02d:%02d", times[3], times[4], times[5]);
			tv.setText(time);

			// The root view and the image carry the item. The image also carries its checkbox
			// under R.id.bcSelected, so onClick can update the checkbox without a lookup.
			v.setTag(obj);
			
			ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
			iv.setTag(obj);
			iv.setTag(R.id.bcSelected, bc);
			
			//当文件后缀为".fvideo"显示播放按钮
			ImageView ivPlay = (ImageView) v.findViewById(R.id.imageViewPlay);
			int bView = View.INVISIBLE;
			if (data.mPath.endsWith(".fvideo")) {
				bView = View.VISIBLE;
			}
			ivPlay.setVisibility(bView);

			// The fisheye cover appears only when the picture's EXIF holds an SDK_FishEyeFrameSW
			// frame; any other frame, or none, hides it.
			SDK_FishEyeFrame fishFrame = FunSDK.JPGHead_Read_Exif(data.mPath);
			ImageView coverView = (ImageView) v.findViewById(R.id.fish_eye_cover);
			if (fishFrame != null) {
				if (fishFrame instanceof SDK_FishEyeFrameSW) {
					coverView.setVisibility(View.VISIBLE);
				} else {
					coverView.setVisibility(View.GONE);
				}
			} else {
				coverView.setVisibility(View.GONE);
			}

			String path = getAlarmPath(data.info);
			File f = new File(path);
			// The thumbnail is requested on each show until its file exists. Rows scrolled back
			// into view are therefore moved ahead in the thumbnail queue.
			if (!f.exists()) {
				downloadImage(path, data.info, mDownShowImages, 1, 1, 64, 64);
			}

		}

		@Override
		public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
			AlarmItemData data = (AlarmItemData)bc.getTag();
			data.mChecked = !data.mChecked;
			return true;
		}
		
		@Override
		public void onClick(View v) {
			AlarmItemData data = (AlarmItemData)v.getTag();
			if(mShowCheck){
				data.mChecked = !data.mChecked;
				ButtonCheck bc = (ButtonCheck) v.getTag(R.id.bcSelected);
				bc.setBtnValue(data.mChecked?1:0);
			}else {
				AlarmInfo info = data.info;
				// Opening the viewer needs a picture size and an id. The whole alarm list goes to
				// the viewer, not just the tapped alarm.
				if (info != null && (info.getPicSize() != 0)
						&& (info.getId() != null)) {
					Intent intent = new Intent(AlarmPicActivity.this,AlarmPicViewActivity.class);
					intent.putExtra("path", data.mPath);
					intent.putExtra("alarm", (Serializable)mAlarmInfo );
					intent.putExtra("devId", DataCenter.Instance().strOptDevID);
					startActivity(intent);
				} else {
					Toast.makeText(AlarmPicActivity.this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
				}
			}
		}
		

		@Override
		public boolean onLongClick(View v) {
			
			// Entering check mode by a long press pre-selects the pressed item. Leaving it lets
			// SetSelectedState clear every flag.
			if(!mShowCheck){
				AlarmItemData data = (AlarmItemData)v.getTag();
				data.mChecked = true;
				ButtonCheck bc = (ButtonCheck) v.getTag(R.id.bcSelected);
				bc.setBtnValue(1);
			}

			mShowCheck = !mShowCheck;
			SetSelectedState(mShowCheck);
			mBottomMenu.setVisibility(mShowCheck ? View.VISIBLE : View.GONE);
			return true;
		}
	}

	/**
	 * Owns the list adapter and fills it once before the first Update, with one item per alarm
	 * keyed by its thumbnail path.
	 */
	class LocalMedia {
		ListView mLV;
		XImagesListAdapter mLAT;

		public LocalMedia(ListView lv) {
			mLV = lv;
			mLAT = new XImagesListAdapter(AlarmPicActivity.this, mLV, new LocalFileImages());
			mLAT.SetDefBitmap(R.drawable.pic_bg);
			mLV.setAdapter(mLAT);		
			for (int i=0; i< mAlarmInfo.size(); i++){
				AlarmItemData data = new AlarmItemData();
				data.mPath = getAlarmPath(mAlarmInfo.get(i));
				data.mChecked = false;
				data.info =  mAlarmInfo.get(i);
				int[] times = new int[6];
				getTitle(data.mPath, times);
				mLAT.AddItem(data.mPath, times, data);
			}
			mLAT.Update();
		}
	}

	public class AlarmItemData extends ItemData{
		public AlarmInfo info;
	}

	/**
	 * The third underscore-separated part of the name, without its extension, must have the form
	 * "Y-M-D h:m:s". The dash-separated date fills times[0..2] and the colon-separated time fills
	 * times[3..5]. The returned "Y/M/D" has no zero padding. Any other shape throws from the split
	 * indexing or from parseInt.
	 */
	String getTitle(String filePath, int[] times) {
		File file = new File(filePath);
		String fileName = file.getName();
		String date =  fileName.substring(0, fileName.lastIndexOf(".")).split("_")[2];
		
		String time1 = date.split(" ")[0];
		String time2 = date.split(" ")[1];
		times[0] = Integer.parseInt(time1.split("-")[0]);
		times[1] = Integer.parseInt(time1.split("-")[1]);
		times[2] = Integer.parseInt(time1.split("-")[2]);
		times[3] = Integer.parseInt(time2.split(":")[0]);
		times[4] = Integer.parseInt(time2.split(":")[1]);
		times[5] = Integer.parseInt(time2.split(":")[2]);
		return times[0] + "/" + times[1] + "/" + times[2];

    }

	/**
	 * Returns only the date part, before the space, of the same field that getTitle parses.
	 */
	String getTime(String filePath, int[] times) {
		File file = new File(filePath);
		String fileName = file.getName();
		return fileName.substring(0, fileName.lastIndexOf(".")).split("_")[2].split(" ")[0];

    }

	/**
	 * Visible rows are changed directly. When leaving check mode, every item's flag is also
	 * cleared, so rows that OnShow draws later come up unchecked.
	 */
	void SetSelectedState(boolean bSelected){
		View[] items = mLM.mLAT.GetShowItems();
		for (int i=0; i<items.length; i++){
			ButtonCheck bc = (ButtonCheck)items[i].findViewById(R.id.bcSelected);
			bc.setVisibility(bSelected?View.VISIBLE:View.INVISIBLE);
			if (bSelected==false) {
				bc.setBtnValue(0);
			}
		}
		
		if (!bSelected) {
			List<XImagesItemData> datas= mLM.mLAT.GetItemsData();
			for(int i=0; i<datas.size(); i++){
				XImagesItemData item = datas.get(i);
				AlarmItemData data = (AlarmItemData)item.mUserObj;
				data.mChecked = false;
			}
		}
	}
	@Override
	public void onDestroy() {
		// The queues are emptied, so results that arrive after this find nothing to remove or
		// resend.
		mLM.mLAT.StopLoadThread();
		mLM.mLAT.Clear();
		mDownShowImages.clear();
		mDownOrgImages.clear();
		mShareOrgImages.clear();
		DataCenter.Instance().setAlarmInfos(null);
		XDlg.Dismiss();
		super.onDestroy();
	}
	@Override
	public void onRightClick() {
		// The bottom menu's visibility doubles as the edit-mode state. Leaving edit mode here also
		// clears all selections through MediaManager.
		if(mBottomMenu.getVisibility() == View.GONE){
			mBottomMenu.setVisibility(View.VISIBLE);
			mShowCheck = true;
			mMediaManeger.SetEdit(mLM.mLAT, mShowCheck);
		}else {
			mBottomMenu.setVisibility(View.GONE);
			mMediaManeger.SetCancelAll(mLM.mLAT);
			mShowCheck = false;
		}
		
	}
	
	/**
	 * Set when the share dialog is cancelled, and cleared by the next share result.
	 */
	private boolean isCancle = false;

}
