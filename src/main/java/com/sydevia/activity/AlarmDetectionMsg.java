/*
 * Shows one device's alarm records for a single day, filtered down to one sub-device. On creation
 * it stops any ringing alarm and takes the device serial from a push-notice intent, which also
 * makes it the current device in DataCenter, or otherwise from DataCenter. It then resets a stored
 * value for this device and sub-device pair and sends a search. The search covers midnight to
 * 23:59:59 of mSearchDate, and its reply is handled asynchronously in OnFunSDKResult. There each
 * returned string is parsed into an AlarmInfo and kept only if its link-center sub serial matches
 * subSn. Pull-to-refresh sends the same search again.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.adapter.DetectionMsgAdapter;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.AlarmRingManager;
import com.sydevia.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmDetectionMsg extends BaseActivity
implements MyListView.IXListViewListener{ 
	private XTitleBar title;
	private MyListView listView;
	private List<AlarmInfo> mList;
	private DetectionMsgAdapter adapter;
	private XPMS_SEARCH_ALARMINFO_REQ info;
	private Date mSearchDate;
	private String sn;
	private String subSn;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		AlarmRingManager.getInstance(this).stopPlay();
		setContentView(R.layout.alarm_detection_msg_activity);
		if (this.getIntent().getBooleanExtra("push_notice", false)) {
			sn = getIntent().getStringExtra("sn_val");
			DataCenter.Instance().strOptDevID = sn;
		}else {
			sn = DataCenter.Instance().strOptDevID;
		}
		subSn = getIntent().getStringExtra("subSn");
		// The key joins "sensor_push", sn and subSn, so each device and sub-device pair has its
		// own value. If the subSn extra is absent, string concatenation puts the text "null" into
		// the key.
		SPUtil.getInstance(this).setSettingParam(("sensor_push"+sn+subSn), 0);
		initView();
		initData();
	}

	private void initView() {
		title = (XTitleBar) findViewById(R.id.msg_title);
		listView = (MyListView) findViewById(R.id.msg_list_view);
		// Only pull-to-refresh is enabled, because onLoadMore does nothing.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		title.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		mList = new ArrayList<AlarmInfo>();		
		adapter = new DetectionMsgAdapter(this, mList);
		listView.setAdapter(adapter);
		// The date is fixed when the view is built, so every refresh searches the same calendar
		// day, even after midnight has passed.
		mSearchDate = new Date();
	}

	private void initData() {
		// OnFunSDKResult closes this dialog on every reply, whether it is an error or a success.
		getLoadingDlg().show("");
		info = new XPMS_SEARCH_ALARMINFO_REQ();   					// 超级大结构体,用来设置查询条件/
		G.SetValue(info.st_00_Uuid, sn); 			// 本地SDK去那个设备找,需要设备ID/
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mSearchDate);
		info.st_02_StarTime.st_0_year  =  calendar.get(Calendar.YEAR);   			// 开始时间/
		// Calendar.MONTH is zero-based, so +1 is needed. For example, March is returned as 2 and
		// stored as 3.
		info.st_02_StarTime.st_1_month =  calendar.get(Calendar.MONTH)+1;
		info.st_02_StarTime.st_2_day   =  calendar.get(Calendar.DAY_OF_MONTH);
		info.st_02_StarTime.st_4_hour  =  0;
		info.st_02_StarTime.st_5_minute=  0;
		info.st_02_StarTime.st_6_second=  0;
		
		info.st_03_EndTime.st_0_year   =  calendar.get(Calendar.YEAR);    			// 结束时间/
		info.st_03_EndTime.st_1_month  =  calendar.get(Calendar.MONTH)+1;
		info.st_03_EndTime.st_2_day    =  calendar.get(Calendar.DAY_OF_MONTH);
		info.st_03_EndTime.st_4_hour   =  23;
		info.st_03_EndTime.st_5_minute =  59;
		info.st_03_EndTime.st_6_second =  59;				
		info.st_04_Channel  		   =    0 ;  		// 通道号/
		info.st_06_Number 			   =    0 ;	    // 设备相关/

		// The reply is delivered to OnFunSDKResult, where the 6003 case parses the alarm strings.
		MpsClient.SearchAlarmInfo(GetId(), G.ObjToBytes(info), 0);
	}

	@Override
	public void OnClicked(int viewId) {

	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		getLoadingDlg().dismiss();
		if (listView.isRefresh()) {
			listView.stopRefresh();
		}
		// This code is treated as "no alarms" and shows the same toast as an empty result, not the
		// generic error dialog.
		if (msg.arg1 == -222400) { 
			Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
			return 0;
		}
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(
					msg.what,
					msg.arg1, msgContent.str, false);
		} else {
			switch (msg.what) {
			case 6003:
				if (mList != null && mList.size() > 0) {
					mList.clear();
				}
				// f is a one-element out-parameter. After each read, start takes f[0], so the next
				// string is read from where the SDK reported the previous one ended.
				// msgContent.arg3 gives how many strings to read.
				int[]   f = {0};
				int start = 0;
				for (int i = 0; i < msgContent.arg3; i++) {
					String str = G.ArrayToString(msgContent.pData, start, f);
					start = f[0];
					AlarmInfo info = new AlarmInfo();
					if (info.onParse(str)){
						if (info.getLinkCenterExt() != null
								&& StringUtils.contrast(subSn, info.getLinkCenterExt()
								.getSubSn())) {
							mList.add(info);
						}
					}else {
						// If the string does not parse, it is retried with a leading "{" added.
						// The retried result is kept under the same sub-serial filter.
						if (info.onParse("{"+str) && info.getLinkCenterExt() != null
								&& StringUtils.contrast(subSn, info.getLinkCenterExt()
								.getSubSn())) {
							mList.add(info);
						}
					}
				}
				// The adapter is notified even when nothing matched, so a list emptied by the
				// clear above is redrawn as empty.
				if(mList.size() <= 0) {
					Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		return 0;
	}

	@Override
	public void onRefresh() {
		initData();
		// This notify runs before the search reply arrives. The list is updated again when
		// OnFunSDKResult handles the result.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {

	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the alarm sound is stopped here; sn is not re-read from the new intent and no new
		// search is sent.
		AlarmRingManager.getInstance(this).stopPlay();
	}

}
