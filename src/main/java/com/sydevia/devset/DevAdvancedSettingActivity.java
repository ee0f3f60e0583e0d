/*
 * Shows and edits a device's advanced encode and record settings. On start it sends a chain of SDK
 * get requests: Simplify.Encode, then EncodeCapability, Record, SystemInfo, and then SmartH264V2
 * or SmartH264. Each reply in OnFunSDKResult fires the next request, and getConfig fills the
 * controls once the last needed piece is in. Fish-eye, system-function, detect-track and
 * Encode264ability data arrive through ConfigManager's onSuccess and onFailed callbacks. Saving
 * also runs as a chain: Record is sent first, and each set reply sends Simplify.Encode and then
 * the SmartH264 config.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.config.MyConfig;
import com.sydevia.data.ConfigView;
import com.sydevia.devset.advance.Encode264AbilityBean;
import com.sydevia.devset.wificonnection.WifiConfigActivity;
import com.sydevia.entity.ResolutionInfo;
import com.sydevia.manager.ConfigManager;
import com.sydevia.model.DevEncodeSetModel;
import com.sydevia.utils.DeviceWifiManager;
import com.sydevia.widget.FishEyePlatformBean;
import com.sydevia.xinterface.OnConfigViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 *  高级配置 Activity
 *
 */
public class DevAdvancedSettingActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener ,OnConfigViewListener {
	private XTitleBar mTitle;
	private ListSelectItem mRecordSwitch; // 录像开关（布防、移动侦测）
	private ListSelectItem mDetectTrackSwitch; // 智能跟踪开关
	private ListSelectItem mListAudio; // 音视频开关
	private Button mBtnOk; // 确认按钮
	private DevEncodeSetModel mModel; // 处理类
	private TextView mNetConnection; // 网络连接(Wi-Fi设置)
	private RelativeLayout mResolutionContent; // 主码流分辨率
	private LinearLayout mFPS; // 最大帧率
	private RelativeLayout mLayoutRoot; // 根view
	/**
	 * Time of the tap that last opened a counting window on the root layout; used with count to
	 * reveal the hidden resolution and FPS rows.
	 */
	private long preClickTime;
	/**
	 * Number of quick root-layout taps counted so far; reset on reveal or after a pause over 2000
	 * ms.
	 */
	private int count = 0;
	/**
	 * Index of the smallest sub-stream resolution allowed by any supported main resolution; -1
	 * means initMinSubRes has not run yet.
	 */
	private int mMinSubRes =-1;
	private ConfigManager mConfigManager;
	private ArrayList<Integer> mFishModeList;
	private ListSelectItem mImageEnhancement;
	/**
	 * Raw AVEnc.SmartH264 reply, kept whole so the same object can be edited and sent back on
	 * save.
	 */
	private JSONObject mSmartH264Object;
	/**
	 * Raw AVEnc.SmartH264V2 reply; the V2 save path and H264 mode selection are used only when
	 * this and encodeInfo are both set.
	 */
	private JSONObject mSmarth264V2Object;
	/**
	 * Encode264ability result; non-null only after the ConfigManager request succeeds, and it
	 * decides which H264 modes the spinner offers.
	 */
	private Encode264AbilityBean encodeInfo;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		// Order matters: initView must create the controls before initData's requests can reply,
		// and initConfigView registers the fish-eye view with the ConfigManager built in initData.
		setContentView(R.layout.devset_advanced);
		initView();
		initData();
		initConfigView();
	}

	/**
	 * @Description:初始化界面
	 */
	private void initView() {
		mTitle = (XTitleBar) findViewById(R.id.advanced_set_title);
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		mTitle.setRightTvClick(new XTitleBar.OnRightClickListener() {
			
			@Override
			public void onRightClick() {
				// The model is null until the load chain reaches getConfig, so saving is refused
				// before the device data has loaded.
				if (mModel.mRecordInfo == null || mModel.mSimplifyInfo == null) {
					return;
				}
				saveConfig();
			}
		});
		// Wi-Fi Connection
		mNetConnection = (TextView) findViewById(R.id.wifi_connection);
		// Only device type 22 gets the Wi-Fi entry and its click handling.
		if (DataCenter.Instance().mDevType == 22) {

			mNetConnection.setVisibility(View.VISIBLE);
			mNetConnection.setOnClickListener(this);
		}

		mRecordSwitch = (ListSelectItem) findViewById(R.id.ad_record_switch);
		// Every editable control starts disabled and is only enabled in getConfig after all
		// configs load, so no value can be saved from empty data.
		mRecordSwitch.setEnable(false);
		
		mDetectTrackSwitch = (ListSelectItem) findViewById(R.id.ad_detect_track_switch);
		
		mListAudio = (ListSelectItem) findViewById(R.id.ad_video_audio);
		mImageEnhancement = (ListSelectItem) findViewById(R.id.image_enhancement);

		mListAudio.setEnable(false);
		mImageEnhancement.setEnabled(false);
		mBtnOk = (Button) findViewById(R.id.ad_save);
		mResolutionContent = (RelativeLayout) findViewById(R.id.resolution);
		mFPS = (LinearLayout) findViewById(R.id.hide_function);
		mLayoutRoot = (RelativeLayout) findViewById(R.id.layoutRoot);
		mLayoutRoot.setOnClickListener(this);
		findViewById(R.id.ad_save).setOnClickListener(this);
		mBtnOk.setEnabled(false);
		// Quality labels map to spinner values 1 to 6, and these values are written straight into
		// MainFormat.Video.Quality.
		String[] quals = { FunSDK.TS("Poor"), FunSDK.TS("Bad"),
				FunSDK.TS("General"), FunSDK.TS("Good"), FunSDK.TS("Better"),
				FunSDK.TS("Best") };
		this.InitSpinnerText(R.id.ad_quality, quals,
				new int[] { 1, 2, 3, 4, 5, 6 });

		// Touch is registered so onTouch can rebuild the resolution list from encode capability
		// just before the dropdown opens.
		int[] sps = { R.id.ad_resolution, R.id.ad_quality };
		for (int i = 0; i < sps.length; i++) {
			Spinner sp = (Spinner) this.findViewById(sps[i]);
			sp.setEnabled(false);

			// 注册事件
			sp.setOnTouchListener(this);
			sp.setOnItemSelectedListener(this);
		}

		int[] seks = { R.id.ad_fps, R.id.ad_video_clip, R.id.ad_prerecord };
		for (int i = 0; i < seks.length; i++) {
			SeekBar sek = (SeekBar) this.findViewById(seks[i]);
			sek.setEnabled(false);
			sek.setOnSeekBarChangeListener(this);
		}

		// Image enhancement is shown only for the older SmartH264 feature; devices with
		// SmartH264V2 use the H264 encode spinner instead.
		if (FunSDK.GetDevAbility(GetCurDevId(), "EncodeFunction/SmartH264") > 0 && FunSDK.GetDevAbility(GetCurDevId(), "EncodeFunction/SmartH264V2") <= 0 ) {
			mImageEnhancement.setVisibility(View.VISIBLE);
		}else {
			mImageEnhancement.setVisibility(View.GONE);
		}
		mDetectTrackSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
			@Override
			public void onClick(ListSelectItem parent, View v) {
				// The sensitivity row follows the switch state: value 1 shows it and anything else
				// hides it.
				if (mDetectTrackSwitch.getRightValue() == 1) {
					SetViewVisibility(R.id.ad_detect_track_snsitivity_rl, View.VISIBLE);
				} else {
					SetViewVisibility(R.id.ad_detect_track_snsitivity_rl, View.GONE);
				}
			}
		});
	}

	private void initData() {
		// The listener key is the class name, the same key that onDestroy removes.
		mConfigManager = ConfigManager.getInstance(this,this.getClass().getName(), DataCenter.Instance().strOptDevID,this);
		getLoadingDlg().show();
		// The dialog stays up through the whole load chain and is dismissed at its end or on
		// error.
		getLoadingDlg().setCanceledOnTouchOutside(false); // 设置点击按定区域关闭弹框失效
		mModel = new DevEncodeSetModel();
		mModel.mConfigData = new HandleConfigData<Object>();
		
		//初始化简洁编码参数
		FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(),
				"Simplify.Encode", 1024, -1, 5000, 0);
		//获取鱼眼平台支持的模式
		mConfigManager.sendCmd("FishEyePlatform", 1360, HandleConfigData.getSendData("FishEyePlatform", "0x01", null),
				FishEyePlatformBean.class, false);
	}

	private void initConfigView() {
		// Binds the ad_model spinner to the Secene field of Camera.FishEye so that ConfigManager
		// reads and writes it.
		ConfigView view = new ConfigView(this, R.id.ad_model, "Secene", "Camera.FishEye", CameraFishEyeBean.class);
		mConfigManager.addConfigView(view);
		// The SystemFunction reply in onSuccess decides whether detect-track config is fetched at
		// all.
		mConfigManager.updateConfig("SystemFunction", -1, SystemFunctionBean.class, true);
	}

	private void initFishEyeLayout(FishEyePlatformBean info) {
		if (info != null) {
			// Each mode number in the parsed mask becomes a spinner entry, with its label taken
			// from MyConfig.Fish_Mode at that index.
			mFishModeList = info.getParseMask();
			String[] keys = new String[mFishModeList.size()];
			int[] values = new int[mFishModeList.size()];
			for (int i = 0; i < mFishModeList.size(); i++) {
				int value = mFishModeList.get(i);
				if (MyConfig.Fish_Mode.length > value) {
					keys[i] = MyConfig.Fish_Mode[value];
					values[i] = value;
				}
			}
			this.InitSpinnerText(R.id.ad_model, keys, values);
		}
	}
	/**
	 * @Description:OnFunSDKResult接收到消息后获取数据转换为实体类 之后调用此方法进行UI初始化
	 */
	private void getConfig() {

		// 初始化
		mModel.mSimplifyInfo = mModel.mSimplifyEncodeBean.get(0);
		// Only the first channel's encode and record entries are used; the lists must be non-empty
		// by the time the load chain calls this.
		mModel.mRecordInfo = mModel.mRecordParamBean.get(0);

		// 设置主码流分辨率
		// 先要根据能力获取码率等
		String[] mainRes = new String[] { GetResFromIndex(ResolutionInfo
				.GetIndex(mModel.mSimplifyInfo.MainFormat.Video.Resolution)) };
		// The resolution spinner first holds only the current main resolution; onTouch later
		// replaces the list with every resolution the capability allows.
		int[] mainResValue = new int[] { ResolutionInfo.GetIndex(mModel.mSimplifyInfo.MainFormat.Video.Resolution) };

		Log.d("ccy", mainRes[0] + "---" + mainResValue[0]);
		// 设置分辨率列表
		this.InitSpinnerText(R.id.ad_resolution, mainRes, mainResValue);

		// 设置录制开关
		if (mModel.mRecordInfo.RecordMode.equals("ConfigRecord")) {

			// In ConfigRecord mode the switch shows on only when the first day's first mask value
			// is 7; saveConfig writes 7 for on and 6 for off.
			boolean bNoramlRecord = G.getIntFromHex(mModel.mRecordInfo.Mask[0][0]) == 7 ? true : false;

			mRecordSwitch.setRightImage(bNoramlRecord ? 1 : 0);
		} else if (mModel.mRecordInfo.RecordMode.equals("ManualRecord")) {
			mRecordSwitch.setRightImage(1);
		} else {
			mRecordSwitch.setRightImage(0);
		}

		// 设置使能
		this.SetEnable(R.id.ad_fps, true);
		this.SetEnable(R.id.ad_quality, true);
		this.SetEnable(R.id.ad_video_clip, true);
		this.SetEnable(R.id.ad_prerecord, true);
		this.SetEnable(R.id.ad_resolution, true);
		this.SetEnable(R.id.ad_264_encode, true);
		mListAudio.setEnable(true);
		mRecordSwitch.setEnable(true);
		mBtnOk.setEnabled(true);
		mImageEnhancement.setEnabled(true);
		this.findViewById(R.id.net_command).setEnabled(true);

		// 设置进度条值及文本
		this.SetValue(R.id.ad_fps, mModel.mSimplifyInfo.MainFormat.Video.FPS - 1);
		this.SetValue(R.id.ad_fps_tv, mModel.mSimplifyInfo.MainFormat.Video.FPS	+ FunSDK.TS("f"));
		this.SetValue(R.id.ad_quality,mModel.mSimplifyInfo.MainFormat.Video.Quality);
		// Clip length is offset by 5, so a PacketLength of 10 shows progress 5; onProgressChanged
		// and saveConfig add the 5 back.
		this.SetValue(R.id.ad_video_clip, mModel.mRecordInfo.PacketLength - 5);
		this.SetValue(R.id.ad_video_clip_tv, mModel.mRecordInfo.PacketLength + FunSDK.TS("m"));

		this.SetValue(R.id.ad_prerecord, mModel.mRecordInfo.PreRecord);
		this.SetValue(R.id.ad_prerecord_tv, mModel.mRecordInfo.PreRecord + FunSDK.TS("s"));

		// 音视频开关
		mListAudio.setRightImage(mModel.mSimplifyInfo.MainFormat.AudioEnable ? 1 : 0);
		// The minimum sub-stream resolution is computed once and then reused by GetLastAbility
		// here and in onTouch.
		if (mMinSubRes == -1){
			this.initMinSubRes();
		}
		mModel.GetLastAbility(
				G.getIntFromHex(mModel.mEncodeCapabilityInfo.MaxEncodePowerPerChannel[0]),
				mMinSubRes,25);

		// The FPS seekbar maximum is capped by the rate the current main resolution allows, with
		// the same minus-one offset as its progress.
		int nMainRes = GetIntValue(R.id.ad_resolution);
		int nMaxRate = mModel.getMainMaxRate(nMainRes);
		Log.d("ccy","max fps = "+nMaxRate);
		((SeekBar)this.findViewById(R.id.ad_fps)).setMax(nMaxRate - 1);

		if (mSmartH264Object != null) {
			JSONObject object = mSmartH264Object.getJSONObject(mSmartH264Object.getString("Name"));
			boolean isOpen = object.getBoolean("SmartH264");
			// The switch shows the inverse of the device's SmartH264 flag, and saveConfig inverts
			// it back the same way.
			mImageEnhancement.setRightImage(isOpen? 0 : 1);
		}

		if (mSmarth264V2Object != null && encodeInfo != null) {
			JSONObject jsonObject = mSmarth264V2Object.getJSONObject(mSmarth264V2Object.getString("Name"));
			int x = jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).getIntValue("SmartH264Plus");
			boolean b = jsonObject.getJSONArray("Smart264V2").getJSONObject(0).getBoolean("SmartH264");
			// The spinner values 1, 2 and 3 stand for H264, H264+ and H265X. A nonzero
			// SmartH264Plus selects 3 only when plus-main is supported, SmartH264 true selects 2
			// only when 264-main is supported, and anything else selects 1.
			if (x>0  && encodeInfo.getuIntel264PlusMain()) {
				SetValue(R.id.ad_264_encode, 3);
			}else if (b && encodeInfo.getuIntel264Main()) {
				SetValue(R.id.ad_264_encode, 2);
			}else {
				SetValue(R.id.ad_264_encode, 1);
			}
		}
	}

	/**
	 * Walks each main-resolution bit and then each sub-resolution bit allowed with it, and keeps
	 * the index with the smallest GetResolutionSize. For example, if bits 2 and 5 are both allowed
	 * and index 5 is smaller, mMinSubRes becomes 5.
	 */
	private int initMinSubRes(){
		int nMinResSize = 0;
		int nMainMark = mModel.GetMainResMark();
		for (int j = 0; j < DevEncodeSetModel.N_RESOLUTION_COUNT; j++) {
			if ((1 << j & nMainMark) != 0) {
				int nSubResMark = mModel.GetSubResMark(j);
				for (int i = 0; i < DevEncodeSetModel.N_RESOLUTION_COUNT; i++) {
					if ((1 << i & nSubResMark) != 0) {
						// Zero means nothing has been found yet, so the first allowed
						// sub-resolution is always taken as the starting candidate.
						if (nMinResSize == 0
								|| nMinResSize > mModel.GetResolutionSize(i)) {
							nMinResSize = mModel.GetResolutionSize(i);
							mMinSubRes = i;
						}
					}
				}
			}
		}
		return  0;
	}

	/**
	 * @Description:获取新的配置信息并且保存
	 */
	private void saveConfig() {
		// 构建新的录制配置信息
		int recordSwitch = mRecordSwitch.getRightValue();
		if(mModel.mRecordInfo.RecordMode!=null){
			mModel.mRecordInfo.RecordMode = recordSwitch == 1 ? "ConfigRecord" : "ConfigRecord";
		}
		// The same mask and a full-day time section are written into the first slot of each of the
		// 7 schedule rows.
		for (int i = 0; i < 7; ++i) {
			mModel.mRecordInfo.Mask[i][0] = G.getHexFromInt(recordSwitch == 1 ? 7: 6);
			mModel.mRecordInfo.TimeSection[i][0] = "1 00:00:00-24:00:00";
		}

		int nMainRes = GetIntValue(R.id.ad_resolution);
		mModel.mSimplifyInfo.MainFormat.Video.Resolution = ResolutionInfo.GetString(nMainRes);
		// Converts back from seekbar progress to FPS by adding the 1 that getConfig subtracted.
		mModel.mSimplifyInfo.MainFormat.Video.FPS = GetIntValue(R.id.ad_fps) + 1;
		mModel.mSimplifyInfo.MainFormat.Video.Quality = GetIntValue(R.id.ad_quality);
		// Bit rate is not edited directly; it is derived from the chosen resolution and quality.
		mModel.mSimplifyInfo.MainFormat.Video.BitRate = mModel.getNetRate(
				GetIntValue(R.id.ad_resolution),
				GetIntValue(R.id.ad_quality));
		mModel.mRecordInfo.PacketLength = GetIntValue(R.id.ad_video_clip) + 5;

		mModel.mRecordInfo.PreRecord = GetIntValue(R.id.ad_prerecord);

		// 获取音视频开关信息
		mModel.mSimplifyInfo.MainFormat.AudioEnable = mListAudio.getRightValue() == 1 ? true : false;
		// One switch drives audio on both the main and extra streams.
		mModel.mSimplifyInfo.ExtraFormat.AudioEnable = mListAudio.getRightValue() == 1 ? true : false;

		if (mSmartH264Object != null) {
			boolean isOpen = mImageEnhancement.getRightValue() == 1 ? true : false;
			JSONObject object = mSmartH264Object.getJSONObject(mSmartH264Object.getString("Name"));
			object.put("SmartH264", !isOpen);
		}

		if (mSmarth264V2Object != null && encodeInfo != null){
			JSONObject jsonObject = mSmarth264V2Object.getJSONObject(mSmarth264V2Object.getString("Name"));
			// Maps the spinner back to the two flags: 1 clears both, 2 sets only SmartH264, and 3
			// sets SmartH264Plus to 1 and SmartH264 true.
			switch (GetIntValue(R.id.ad_264_encode)) {
				case 1:
					jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 0);
					jsonObject.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", false);
					break;
				case 2:
					jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 0);
					jsonObject.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", true);
					break;
				case 3:
					jsonObject.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 1);
					jsonObject.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", true);
					break;
				default:break;
			}
		}

		// 设置辅码流分辨率及帧率
		int[] params = new int[6];
		// checkSubResRate fills params, and only when it returns true are the sub-stream
		// resolution index from params[4] and its FPS from params[5] applied.
		if (mModel.checkSubResRate(params, nMainRes)) {
			mModel.mSimplifyInfo.ExtraFormat.Video.Resolution = ResolutionInfo.GetString(params[4]);
			mModel.mSimplifyInfo.ExtraFormat.Video.FPS = params[5];
		}

		getLoadingDlg().show(); // 显示加载框

		// Detect-track is saved only if it was loaded, which happens only when SystemFunction
		// reports support for it.
		DetectTrackBean detectTrackBean = (DetectTrackBean) mConfigManager.getConfig("Detect.DetectTrack");
		if(detectTrackBean != null) {
			detectTrackBean.setEnable(mDetectTrackSwitch.getRightValue());
			detectTrackBean.setSensitivity(GetIntValue(R.id.ad_detect_track_snsitivity_sp));
			mConfigManager.saveConfig("Detect.DetectTrack", -1, false);
		}
		
		
		mConfigManager.saveConfig("Camera.FishEye",-1, true);
		// 先保存录像配置，成功后再保存简洁编码
		String jsonName = "Record";
		// Record is saved first; its set reply in OnFunSDKResult sends Simplify.Encode, and that
		// reply sends the SmartH264 config, so each step waits for the one before it.
		String newJson = mModel.mConfigData.getSendData(getFullName("Record"),mModel.mRecordInfo);
		System.out.println("println----->> GetCurDevId(): " + GetCurDevId() + "jsonName: " + jsonName + "  " + newJson);
		FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), jsonName, newJson, 0,	5000, 0);

	}

	/**
	 * @Description:布局被点击事件
	 */
	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.layoutRoot:
			// A tap within 500 ms of the stamped tap adds to the count without moving the stamp. A
			// slower tap moves the stamp and clears the count only if over 2000 ms have passed. So
			// ten taps within 500 ms of one stamped tap reveal the rows.
			if (System.currentTimeMillis() - preClickTime < 500) {
				count++;
			} else {
				if (System.currentTimeMillis() - preClickTime > 2000) {
					count = 0;
				}
				preClickTime = System.currentTimeMillis();
			}
			if (count == 10) {
				mResolutionContent.setVisibility(View.VISIBLE);
				mFPS.setVisibility(View.VISIBLE);
				count = 0;
			}
			break;
		case R.id.wifi_connection: // WiFi连接
			DeviceWifiManager wifiManager = DeviceWifiManager.getInstance(this);
			WifiConfigActivity.startActivity(this,
					XUtils.initSSID(wifiManager.getSSID()),
					DataCenter.Instance().strOptDevID);
			break;
		case R.id.ad_save:
			this.saveConfig();
			break;
		default:
			break;
		}
	}

	/**
	 * @Description:获取配置信息 以及设置配置的返回信息处理方法
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// 获取数据
		switch (msg.what) {
		case 5128:
			getLoadingDlg().dismiss(); // 取消加载框
			if (msg.arg1 < 0) {
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str,true);
			} else {
				// A success reply with no payload cannot be shown, so the screen reports the
				// failure and closes.
				if (ex.pData != null) {
					if ("Simplify.Encode".equals(ex.str)) {
						// Each parsed reply requests the next config, so the load runs strictly in
						// the order Simplify.Encode, EncodeCapability, Record, SystemInfo, and
						// SmartH264.
						if (mModel.mConfigData.getDataObj(G.ToString(ex.pData),SimplifyEncodeBean.class)) {
							mModel.mSimplifyEncodeBean = (List<SimplifyEncodeBean>) mModel.mConfigData.getObj();
							// 开始获取编码配置能力
							FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "EncodeCapability",1024, -1, 5000, 0);
						} else {
							getLoadingDlg().dismiss();
							Toast.makeText(this, "解析失败！", Toast.LENGTH_SHORT).show();
						}
					} else if ("EncodeCapability".equals(ex.str)) {
						System.out.println("dddd--->" + G.ToString(ex.pData));
						if (mModel.mConfigData.getDataObj(G.ToString(ex.pData),EncodeCapabilityBean.class)) {
							mModel.mEncodeCapabilityInfo = (EncodeCapabilityBean) mModel.mConfigData.getObj();
							FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Record",1024, -1, 5000, 0);
						} else {
							getLoadingDlg().dismiss();
							Toast.makeText(this, "解析失败！", Toast.LENGTH_SHORT).show();
						}
					} else if ("Record".equals(ex.str)) {
						if (mModel.mConfigData.getDataObj(G.ToString(ex.pData),RecordParamBean.class)) {
							mModel.mRecordParamBean = (List<RecordParamBean>) mModel.mConfigData.getObj();
							FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo",1024, -1, 5000, 0);
						} else {
							getLoadingDlg().dismiss();
							Toast.makeText(this, "解析失败！", Toast.LENGTH_SHORT).show();
						}
					}else if ("NetWork.NetCommon".equals(ex.str)) {
						if (mModel.mConfigData.getDataObj(G.ToString(ex.pData),NetCommon.class)) {
							mModel.mNetCommon = (NetCommon) mModel.mConfigData.getObj();
						} else {
							getLoadingDlg().dismiss();
							Toast.makeText(this, "解析失败！", Toast.LENGTH_SHORT).show();
						}
					} else if ("SystemInfo".equals(ex.str)) {
						if (mModel.mConfigData.getDataObj(G.ToString(ex.pData),SystemInfoBean.class)) {
							mModel.mSystemInfoBean = (SystemInfoBean) mModel.mConfigData.getObj();
							// The V2 config is fetched when the device reports the V2 ability; its
							// reply then asks ConfigManager for Encode264ability before getConfig
							// runs.
							if (FunSDK.GetDevAbility(GetCurDevId(), "EncodeFunction/SmartH264V2") > 0) {
								FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.SmartH264V2", 0x1000, 0, 5000, 0);
							} else {
								FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.SmartH264", 0x1000, 0, 5000, 0);
							}
						} else {
							getLoadingDlg().dismiss();
							Toast.makeText(this, "解析失败！", Toast.LENGTH_SHORT).show();
						}
					}  else if ("AVEnc.SmartH264V2".equals(ex.str)){
						// On the V2 path getConfig is not called here; onSuccess for
						// Encode264ability calls it, or onFailed falls back to fetching
						// AVEnc.SmartH264.
						mSmarth264V2Object = JSON.parseObject(G.ToString(ex.pData));
						mConfigManager.sendCmd("Encode264ability", 1360, HandleConfigData.getSendData("Encode264ability", "0x01", null),
								Encode264AbilityBean.class, false);
					} else if ("AVEnc.SmartH264".equals(ex.str)){
						mSmartH264Object = JSON.parseObject(G.ToString(ex.pData));
						this.getConfig();
						this.getLoadingDlg().dismiss(); // 取消加载框
					}
				} else {
					Toast.makeText(this, FunSDK.TS("get_config_f"),	Toast.LENGTH_LONG).show();
					this.finish();
				}
			}
			break;
		case 5129:
			// This code shows the reboot-after-configure message, ends the save chain and closes
			// the screen.
			if (msg.arg1 == -11401) {
				getLoadingDlg().dismiss();
				Toast.makeText(this,
						FunSDK.TS("Configure_success_reboot"),
						Toast.LENGTH_SHORT).show();
				this.finish();
			} else if (msg.arg1 < 0) {
				getLoadingDlg().dismiss();
				// 配置命令返回错误...
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str,true);
			} else {
				if ("Simplify.Encode".equals(ex.str)) {
					// The V2 object is sent only when the ability data also loaded, matching how
					// saveConfig edited it; otherwise the older object is sent, and with neither
					// the chain ends here.
					if (mSmarth264V2Object != null && encodeInfo != null){
						FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "AVEnc.SmartH264V2", mSmarth264V2Object.toJSONString(), 0, 5000, 0);
					}else if (mSmartH264Object != null) {
						FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "AVEnc.SmartH264", mSmartH264Object.toJSONString(), 0, 5000, 0);
					}else {
						getLoadingDlg().dismiss(); // 取消加载框
						Toast.makeText(this, FunSDK.TS("Save_Success"),
								Toast.LENGTH_LONG).show();
					}
				} else if ("Record".equals(ex.str)) {
					// 保存简洁编码
					String jsonName = "Simplify.Encode";
					String newJson = mModel.mConfigData.getSendData(getFullName("Simplify.Encode"),mModel.mSimplifyInfo);
					FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), jsonName,newJson, 0, 5000, 0);
				}else if ("NetWork.NetCommon".equals(ex.str)) {
					getLoadingDlg().dismiss(); // 取消加载框
					Toast.makeText(this, FunSDK.TS("Save_Success"),	Toast.LENGTH_LONG).show();
				} else if ("AVEnc.SmartH264".equals(ex.str)) {
					getLoadingDlg().dismiss(); // 取消加载框
					Toast.makeText(this, FunSDK.TS("Save_Success"),	Toast.LENGTH_LONG).show();
				} else if ("AVEnc.SmartH264V2".equals(ex.str)) {
					getLoadingDlg().dismiss(); // 取消加载框
					Toast.makeText(this, FunSDK.TS("Save_Success"),	Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}

		return 0;
	}

	/**
	 * @Description:按下分辨率下拉框时根据编码能力刷新可选分辨率
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The list is rebuilt only on press-down. Returning false lets the spinner still open
		// normally with the new entries.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.ad_resolution:

				if (mModel.mEncodeCapabilityInfo != null) {
					// The remaining encode ability after reserving the minimum sub-stream,
					// together with the current FPS, limits which main resolutions are offered.
					int nMaxEncPower = G.getIntFromHex(mModel.mEncodeCapabilityInfo.MaxEncodePowerPerChannel[0]);
					int nLastAbility = mModel.GetLastAbility(nMaxEncPower,mMinSubRes, 25);
					int nSupportResMark = mModel.GetMainResMark();
					int nRate = GetIntValue(R.id.ad_fps) + 1;
					int nRetMark = mModel.GetResMark(nLastAbility, nRate,nSupportResMark);
					this.UpdateResSpanner(R.id.ad_resolution, nRetMark);
				}
				break;
			}
		}
		return false;
	}

	/**
	 * @Description:设置fps
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		int nMaxRate;
		switch (parent.getId()) {
		case R.id.ad_resolution:
			// Changing resolution recomputes the FPS ceiling; Android's SeekBar clamps the current
			// progress if it now exceeds the new maximum.
			int nMainRes = GetIntValue(R.id.ad_resolution);
			nMaxRate = mModel.getMainMaxRate(nMainRes);
			((SeekBar) this.findViewById(R.id.ad_fps)).setMax(nMaxRate - 1);

			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * @Description:动态设置seekbar进度条的内容
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		switch (seekBar.getId()) {
		case R.id.ad_video_clip:
			// The labels use the same offsets as getConfig: +5 for clip length, none for
			// pre-record, and +1 for FPS.
			this.SetValue(R.id.ad_video_clip_tv, progress + 5
					+ FunSDK.TS("m"));
			break;
		case R.id.ad_prerecord:
			this.SetValue(R.id.ad_prerecord_tv, progress
					+ FunSDK.TS("s"));
			break;
		case R.id.ad_fps:
			this.SetValue(R.id.ad_fps_tv, progress + 1 + FunSDK.TS("f"));
			break;
		}
	}

	/**
	 * @Description:根据索引获取分辨率名称
	 * @param index
	 * @return
	 */
	String GetResFromIndex(int index) {
		// Indexes outside 0 to 20 give an empty label instead of an array error.
		return index >= 0 && index <= 20 ? DevEncodeSetModel.s_res_str_0[index]
				: "";
	}

	/**
	 * Makes two passes over bits 0 to 20, first to size the arrays and then to fill them; for
	 * example, mark 0b1010 gives entries for indexes 1 and 3, each labelled by GetResFromIndex.
	 */
	void UpdateResSpanner(int id, int nMark) {
		int nCount = 0;
		for (int i = 0; i <= 20; i++) {
			if ((1 << i & nMark) != 0) {
				nCount++;
			}
		}
		String[] sv = new String[nCount];
		int[] vs = new int[nCount];
		int j = 0;
		for (int i = 0; i <= 20; i++) {
			if ((1 << i & nMark) != 0) {
				sv[j] = GetResFromIndex(i);
				vs[j] = i;
				j++;
			}
		}
		// The selected value is read before the list is replaced and then restored, so the user's
		// choice survives the rebuild.
		int old = this.GetIntValue(id);
		this.InitSpinnerText(id, sv, vs);
		this.SetValue(id, old);
	}

	@Override
	public void onFailed(String jsonName, int configType) {
		System.out.println("println---------->>>>onFailed 111 jsonName: " + jsonName + "  configType: " + configType);
		if ("Camera.FishEye".equals(jsonName)) {
			// Only a failure with configType 1 shows the switch-mode toast; other fish-eye
			// failures are ignored.
			if (configType == 1) {
				Toast.makeText(this,FunSDK.TS("Switch_Model_F"),Toast.LENGTH_LONG).show();
			}
		}else if("Encode264ability".equals(jsonName)){
			// Without Encode264ability the V2 path cannot finish, so loading falls back to the
			// older SmartH264 config, whose reply runs getConfig.
			FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.SmartH264",
					0x1000, 0, 5000, 0);
		}
	}

	@Override
	public void onSuccess(String jsonName, int configType) {
		System.out.println("println---------->>>>onSuccess 1111  jsonName: " + jsonName + "  configType: " + configType);
		if ("FishEyePlatform".equals(jsonName)) {
			FishEyePlatformBean info = (FishEyePlatformBean) mConfigManager.getConfig(jsonName);
			initFishEyeLayout(info);
			// The fish-eye config view is loaded only after the platform modes have filled the
			// spinner it binds to.
			mConfigManager.updateConfigView("Camera.FishEye", -1, CameraFishEyeBean.class, true);
		} else if ("Camera.FishEye".equals(jsonName)) {
			CameraFishEyeBean info = (CameraFishEyeBean) mConfigManager.getConfig("Camera.FishEye");
			// The model style rows appear only if the device type is not 10, Secene is 10 or 12,
			// and a stored per-device is_fish_hw flag is true.
			if (info != null && DataCenter.Instance().mDevType != 10 && (info.Secene == 10 || info.Secene == 12)) {
				boolean isSupport = SPUtil.getInstance(this).getSettingParam("is_fish_hw" + GetCurDevId(),false);
				if (isSupport) {
					findViewById(R.id.model_style).setVisibility(View.VISIBLE);
					findViewById(R.id.view_gone).setVisibility(View.VISIBLE);
				}
			}
		} else if(StringUtils.contrast("SystemFunction", jsonName)) {
			SystemFunctionBean systemFunctionBean = (SystemFunctionBean) mConfigManager.getConfig(jsonName);
			if(systemFunctionBean != null) {
				if(systemFunctionBean.OtherFunction.SupportDetectTrack ) {
					mConfigManager.updateConfig("Detect.DetectTrack", -1, DetectTrackBean.class, true);
				} else{
					SetViewVisibility(R.id.ad_detect_track_ll, View.GONE);
				}
			}
		}  else if (StringUtils.contrast("Detect.DetectTrack", jsonName)) {
			DetectTrackBean detectTrackBean = (DetectTrackBean) mConfigManager.getConfig(jsonName);
			if(detectTrackBean != null) {
				SetViewVisibility(R.id.ad_detect_track_ll, View.VISIBLE);
				initDetectTrackSnitivity();
				mDetectTrackSwitch.setRightImage(detectTrackBean.getEnable());
				SetValue(R.id.ad_detect_track_snsitivity_sp, detectTrackBean.getSensitivity());
				SetViewVisibility(R.id.ad_detect_track_snsitivity_rl, detectTrackBean.getEnable() == 1 ? View.VISIBLE : View.GONE);
			}
		} else if("Encode264ability".equals(jsonName)){
			encodeInfo = (Encode264AbilityBean)mConfigManager.getConfig("Encode264ability");
			if (encodeInfo != null){
				findViewById(R.id.rl_h264_encode).setVisibility(View.VISIBLE);
				// The spinner offers only supported modes, keeping the values 1, 2 and 3 fixed so
				// getConfig and saveConfig can map them without knowing which entries exist.
				if (encodeInfo.getuIntel264Main() && encodeInfo.getuIntel264PlusMain()){
					String[] strings = new String[]{"H264", "H264+", "H265X"};
					this.InitSpinnerText(R.id.ad_264_encode, strings,
							new int[] { 1, 2, 3 });
				}else if (encodeInfo.getuIntel264PlusMain()){
					String[] strings = new String[]{"H264", "H265X"};
					this.InitSpinnerText(R.id.ad_264_encode, strings,
							new int[] { 1, 3 });
				}else if (encodeInfo.getuIntel264Main()){
					String[] strings = new String[]{"H264", "H264+"};
					this.InitSpinnerText(R.id.ad_264_encode, strings,
							new int[] { 1, 2});
				}else {
					int values[] = new int[]{1};
					String[] strings = new String[]{"H264"};
					this.InitSpinnerText(R.id.ad_264_encode, strings, values);
				}
				// This ends the V2 load path: getConfig needs encodeInfo set, so it runs only
				// after this assignment.
				this.getConfig();
				this.getLoadingDlg().dismiss();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Drops the fish-eye config and this screen's listener so ConfigManager stops calling back
		// into a destroyed activity.
		mConfigManager.removeConfig("Camera.FishEye");
		mConfigManager.removeListener(getClass().getName());
		super.onDestroy();
	}


	private void initDetectTrackSnitivity() {
		String[] strs = new String[]{FunSDK.TS("level_low"), FunSDK.TS("level_middle"),
				FunSDK.TS("level_high")};
		// Sensitivity values 0 to 2 match what DetectTrackBean stores, so SetValue and GetIntValue
		// can pass them straight through.
		InitSpinnerText(R.id.ad_detect_track_snsitivity_sp, strs, new int[]{0,1,2});
	}
}
