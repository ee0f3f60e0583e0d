/*
 * Loads a device's basic settings (status lamp, voice tip, channel name drawn as OSD, mirror/flip,
 * day-night sensitivity, network mode, language, turn speed) through a chain of asynchronous
 * FunSDK requests, and writes them back the same way. Each reply arrives in OnFunSDKResult, which
 * picks the next request by ex.str and msg.what. Loading runs FbExtraStateCtrl, AVEnc.VideoWidget,
 * ChannelTitle, Camera.Param, optionally System.NetWorkMode, then MultiLanguage,
 * General.Location.Language and SystemInfo, in that order. getConfig copies the loaded beans into
 * the views when the language step is reached, or earlier if Camera.Param or MultiLanguage fails.
 * Saving sends up to three configs from saveConfig, then continues one reply at a time through the
 * channel title, its OSD bitmap, the local device record, network mode and language, sharing the
 * bean fields and mConfigData across all steps.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.FbExtraStateCtrlBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.utils.Define;
import com.sydevia.utils.DeviceTypeUtil;
import com.sydevia.widget.SpinnerSelectItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DevBasicSettingActivity extends BaseActivity implements ModifyNameDlg.OnSetDevNameListener,
		AdapterView.OnItemSelectedListener,SpinnerSelectItem.OnItemSelectedListener {
	
	 
    private XTitleBar mTitle ; 
    private  ListSelectItem mListName ,mListLamp;
    /**
     * True until the first ChannelTitle reply is parsed; after that, a ChannelTitle reply is taken
     * as the answer to a save and triggers the OSD bitmap upload.
     */
    private boolean isGetConfig = true ; 

    private ModifyNameDlg mModifyDlg ;
    /**
     * One parser/serializer shared by every step; getObj returns whatever the latest getDataObj
     * call parsed, so each reply reads it right after parsing.
     */
    private HandleConfigData<Object> mConfigData ;
    
    /**
     * Only element 0 is read or written.
     */
    private List<CameraParamBean> mCameraParamList ;
    private CameraParamBean mCameraParamInfo ;
    
    private  ListSelectItem mListMirror,mListFlip;
    
    /**
     * Channel names parsed from ChannelTitle; element 0 is shown and, on save, replaced with the
     * edited name.
     */
    private List<String> mChannelTitleInfo ;
    private FbExtraStateCtrlBean mFbExtraStateInfo ;
    private TextView mTvOSD;
    private VideoWidgetBean mVideoWidgetBean ;
    private SDK_TitleDot mTitleDot;
    
    private RelativeLayout mNetWorkLayout;
    private Spinner mNetWorkMode;
    /**
     * Whole System.NetWorkMode reply, edited in place by the spinner and sent back as is; stays
     * null without the ability, which makes the save chain skip that step.
     */
    private JSONObject mNetWorkModeObject;
    
    private ListSelectItem mOperateSound;
    
    private SpinnerSelectItem mSpeedTurnRound;
    
    private SpinnerSelectItem mDeviceLanguage;
    /**
     * Whole language reply, edited by the language spinner; null when the device gives no language
     * list, so the save chain skips it.
     */
    private JSONObject mDeviceLanguageObject;
    
    private SystemInfoBean mSystemInfoBean;
    private boolean is360VR;
    
    private SeekBar mDeviceImageSensibility;
    private TextView mSensibilityValue;
    
    private boolean hasLed = true;
    
    /**
     * Raw language names from the MultiLanguage reply in spinner order; a language spinner
     * position indexes this array.
     */
    private String[] SpinnerText;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.devset_basic);
		initView();
		initData();
	}

	private void initView(){
		mTitle = (XTitleBar) findViewById(R.id.basic_set_title);
		mListLamp = (ListSelectItem) findViewById(R.id.set_open_lamp); //指示灯
		mListName = (ListSelectItem) findViewById(R.id.set_dev_name); // 设备名称
		mListMirror = (ListSelectItem) findViewById(R.id.set_flip_lr); //镜像
		mListFlip = (ListSelectItem) findViewById(R.id.set_flip_ud); //翻转
		
		mTvOSD = (TextView) findViewById(R.id.osd_tv); // OSD 通道名称

		mNetWorkLayout = (RelativeLayout) findViewById(R.id.network_mode_rl);
		mNetWorkMode = (Spinner) findViewById(R.id.network_mode);
		mSpeedTurnRound = (SpinnerSelectItem) findViewById(R.id.speed_turn_round);
		mDeviceLanguage = (SpinnerSelectItem) findViewById(R.id.device_language);

		mOperateSound = (ListSelectItem) findViewById(R.id.set_open_voice);

		mDeviceImageSensibility = (SeekBar) findViewById(R.id.device_Image_Sensibility_seekBar);
		mSensibilityValue = (TextView) findViewById(R.id.sensibility_value);

		// The lamp row is first shown by device type, then the SupportStatusLed ability check
		// below sets its final visibility.
		mListLamp.setVisibility(Define.IsSupportDeviceLight(DataCenter.Instance().getDeviceType(GetCurDevId())) ? View.VISIBLE : View.GONE);
		hasLed = Define.IsSupportDeviceLight(DataCenter.Instance().getDeviceType(GetCurDevId()));
		if (FunSDK.GetDevAbility(GetCurDevId(), "OtherFunction/SupportStatusLed") > 0){
			mListLamp.setVisibility(View.VISIBLE);
		}else {
			mListLamp.setVisibility(View.GONE);
		}

		if (FunSDK.GetDevAbility(GetCurDevId(), "OtherFunction/SupportCloseVoiceTip") > 0){
			mOperateSound.setVisibility(View.VISIBLE);
		}else {
			mOperateSound.setVisibility(View.GONE);
		}

		if (FunSDK.GetDevAbility(GetCurDevId(), "OtherFunction/SupportDNChangeByImage") > 0){
			findViewById(R.id.device_Image_Sensibility_Rl).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.device_Image_Sensibility_Rl).setVisibility(View.GONE);
		}
		
		initListener();

		//Hide picture flip and mirror entries for these device types
		if(DataCenter.Instance().getDeviceType(GetCurDevId()) == 0x0a 
				|| DataCenter.Instance().getDeviceType(GetCurDevId()) == 0x11){
			mListMirror.setVisibility(View.GONE);
			mListFlip.setVisibility(View.GONE);							
		}

		// A per-device stored flag also hides mirror and flip; the default false keeps them
		// visible.
		if (SPUtil.getInstance(this).getSettingParam("is_fish_sw_360"+GetCurDevId() , false)){
			mListMirror.setVisibility(View.GONE);
			mListFlip.setVisibility(View.GONE);
		}

		// Positions map to the strings written in onItemSelected: 0 is Wan, 1 is Lan.
		InitSpinnerText(R.id.network_mode,
				new String[]{FunSDK.TS("Wan"),FunSDK.TS("Lan")},
				new int[]{0,1});
		mNetWorkMode.setOnItemSelectedListener(this);
		 mDeviceLanguage.setOnItemSelectedListener(this);

		 mDeviceImageSensibility.setOnSeekBarChangeListener(this);

		 // Turn speed positions 0-2 are saved on the phone in saveConfig, never sent to the
		 // device.
		 InitSpinnerText(R.id.speed_turn_round,
				 new String[]{FunSDK.TS("Slow"),FunSDK.TS("Normal"),FunSDK.TS("Fast")},
				 new int[]{0,1,2});
	}
	private void initListener(){
		
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		
		mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
			
			@Override
			public void onRightClick() {
				saveConfig();
			}
		});
		
		
		mListName.setOnClickListener(this); 
	}
	private void initData(){
		getLoadingDlg().show();
		mConfigData = new HandleConfigData<Object>();
		// Starts the load chain; every later request is issued from OnFunSDKResult when the
		// previous reply arrives.
		FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "FbExtraStateCtrl", 1024, -1, 5000, 0);
	}
	
	/**
	 * Fills the views from whichever beans have loaded, skipping null ones, so it also works after
	 * a partial load.
	 */
	private void getConfig(){
		if(mCameraParamList != null){
			if(!is360VR){
				mCameraParamInfo = mCameraParamList.get(0);
				// Mirror and flip are hex strings in the device config, turned into the int state
				// of the row's image; saveConfig converts them back.
				int mPicMirror = G.getIntFromHex(mCameraParamInfo.PictureMirror);
				int mPicFlip = G.getIntFromHex(mCameraParamInfo.PictureFlip);
				mListMirror.setRightImage(mPicMirror);
				mListFlip.setRightImage(mPicFlip);
				// Threshold maps to progress in steps of 4 down from 50: DncThr 30 gives (50-30)/4
				// = 5, and onStopTrackingTouch turns 5 back into 30; DncThr 31 shows 4 and would
				// be written as 34.
				mDeviceImageSensibility.setProgress((50 - mCameraParamInfo.DncThr) / 4);
			}
		}
		if(mChannelTitleInfo != null){
			mListName.setRightText(mChannelTitleInfo.get(0));
			setOSDName(mChannelTitleInfo.get(0));
		}
		
		if(mFbExtraStateInfo != null){
			int mFbExtra = mFbExtraStateInfo.getIson();
			mListLamp.setRightImage(mFbExtra);
			mOperateSound.setRightImage(mFbExtraStateInfo.getPlayVoiceTip());
		}
	}

	
	/**
	 * FbExtraStateCtrl and Camera.Param are sent only if their beans loaded; VideoWidget is always
	 * sent, and its 5129 reply drives the rest of the save.
	 */
	private void saveConfig(){
		getLoadingDlg().show(FunSDK.TS("Saving"));
		// Restored from this same key when the SystemInfo reply arrives.
		if(mSpeedTurnRound.getSelectedItemPosition() != -1){
			SPUtil.getInstance(
                    getApplicationContext()).setSettingParam("turn_around_speed" + GetCurDevId(), mSpeedTurnRound.getSelectedItemPosition());
		}


		if(mFbExtraStateInfo != null){
			mFbExtraStateInfo.setIson(mListLamp.getRightValue());
			mFbExtraStateInfo.setPlayVoiceTip(mOperateSound.getRightValue());
			FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "FbExtraStateCtrl", mConfigData.getSendData("FbExtraStateCtrl", mFbExtraStateInfo), -1, 5000, 0);
		}
		
		if(mCameraParamInfo != null && !is360VR){
			mCameraParamInfo.PictureMirror = G.getHexFromInt(mListMirror.getRightValue());
			mCameraParamInfo.PictureFlip = G.getHexFromInt(mListFlip.getRightValue());
			// Camera.Param and VideoWidget are keyed by getFullName, while FbExtraStateCtrl uses
			// the bare name.
			FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "Camera.Param", mConfigData.getSendData(getFullName("Camera.Param"), mCameraParamInfo), 0, 5000, 0);
		}
		
		FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "AVEnc.VideoWidget", mConfigData.getSendData(getFullName("AVEnc.VideoWidget"), mVideoWidgetBean), 0, 5000, 0);
		
	}
	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.set_dev_name:
			// The dialog starts from the name shown and reports back through onSetDevName.
			mModifyDlg = new ModifyNameDlg(DevBasicSettingActivity.this, mListName.getRightText());
			mModifyDlg.setDevNameListener(this);
			mModifyDlg.show();
			break;

		default:
			break;
		}
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		
		Log.d("ccy","ex.str = "+ex.str+"///arg = "+msg.arg1);
		// Any negative result for FbExtraStateCtrl only hides the lamp row; loading goes on with
		// the video widget config.
		if("FbExtraStateCtrl".equals(ex.str) && (msg.arg1 < 0 || msg.arg1 == -400009 || msg.arg1 == -11406)) {
			mListLamp.setVisibility(View.GONE);
			FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.VideoWidget", 1024, 0, 5000, 0);
			return 0;
		}

		// Ends the load chain here, so network mode, language and SystemInfo are never requested.
		if("Camera.Param".equals(ex.str) && msg.arg1 < 0) {
			mListMirror.setVisibility(View.GONE);
			mListFlip.setVisibility(View.GONE);
			getLoadingDlg().dismiss();
			getConfig();
			return 0;
		}

		// Without a language list the row is hidden and loading ends at getConfig.
		if("MultiLanguage".equals(ex.str) && msg.arg1 < 0) {
			findViewById(R.id.device_language).setVisibility(View.GONE);
			getLoadingDlg().dismiss();
			getConfig();
			return 0;
		}
		
		// For any request other than the three above, this code shows the Configure_success_reboot
		// message and closes the screen.
		if(msg.arg1 == -11401){
			getLoadingDlg().dismiss();
			Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("Configure_success_reboot"), Toast.LENGTH_SHORT).show();
			finish();
			return 0;
		}else if(msg.arg1 < 0) {
			getLoadingDlg().dismiss();
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
			return 0;
		}

		switch (msg.what) {
		// In the save chain this posts a MessageEvent for the device, then writes network mode if
		// loaded, else language, else reports success.
		case 5005:
			EventBus.getDefault().post(new MessageEvent(2, GetCurDevId()));
			if(mNetWorkModeObject != null){
				FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "System.NetWorkMode", mNetWorkModeObject.toJSONString(), 0, 5000, 0);
			} else if(mDeviceLanguageObject != null){
				FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "General.Location.Language", mDeviceLanguageObject.toJSONString(), 0, 5000, 0);
			} else {
				getLoadingDlg().dismiss();
				Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
			}
			break;

		case 5128:
			// A get reply without data, for any config, closes the screen.
			if(ex.pData == null) {
				// 获取配置失败
				getLoadingDlg().dismiss();
				Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
				finish();
				break;
			}

			if("FbExtraStateCtrl".equals(ex.str)){
				if(mConfigData.getDataObj(G.ToString(ex.pData), FbExtraStateCtrlBean.class)){
					Log.d("ccy", G.ToString(ex.pData)+"----------");
					// If the parser yields something other than this bean, the lamp row is hidden
					// but loading continues.
					if(mConfigData.getObj() instanceof FbExtraStateCtrlBean){
						mFbExtraStateInfo = (FbExtraStateCtrlBean) mConfigData.getObj();
					} else{
						mListLamp.setVisibility(View.GONE);
					}
					FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.VideoWidget", 1024, 0, 5000, 0);
				}else{
					mListLamp.setVisibility(View.GONE);
					FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.VideoWidget", 1024, 0, 5000, 0);
				}
			}
			
			if("Camera.Param".equals(ex.str)){
				if(mConfigData.getDataObj(G.ToString(ex.pData), CameraParamBean.class)){
					mCameraParamList = (List<CameraParamBean>) mConfigData.getObj();
					// Network mode is read only with SupportNetWorkMode ability; otherwise the
					// chain goes straight to the MultiLanguage list.
					if (FunSDK.GetDevAbility(GetCurDevId(), "OtherFunction/SupportNetWorkMode") > 0){
						FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "System.NetWorkMode", 1024, -1, 5000, 0);
					} else {
						FunSDK.DevCmdGeneral(GetId(), GetCurDevId(),1360, "MultiLanguage", -1, 5000,null,0,0);
					}
				}else{
					Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
					finish();
				}
			}
			
			if("AVEnc.VideoWidget".equals(ex.str)){
				if(mConfigData.getDataObj(G.ToString(ex.pData), VideoWidgetBean.class)){
					mVideoWidgetBean = (VideoWidgetBean) mConfigData.getObj();
					// Command 1048 without payload reads the channel titles; the reply is handled
					// under 5131.
					FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1048, "ChannelTitle",
							-1, 5000, null, -1, 0);
				}else{
					getLoadingDlg().dismiss();
					Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
					finish();
				}
			}
			if("System.NetWorkMode".equals(ex.str)){
				 if(ex.pData == null || ex.pData.length <= 0) {
					getLoadingDlg().dismiss();
					Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
					finish();
				 } else {
					mNetWorkModeObject =  (JSONObject) JSON.parse(G.ToString(ex.pData));
					// The value sits under the config name, e.g.
					// {"System.NetWorkMode":{"LanOrWan":"Lan"}} selects position 1; other values
					// leave the spinner as is.
					String value = ((JSONObject)mNetWorkModeObject.get("System.NetWorkMode")).getString("LanOrWan");
					if("Wan".equals(value)){
						mNetWorkMode.setSelection(0);
					}else if("Lan".equals(value)){
						mNetWorkMode.setSelection(1);
					}
					FunSDK.DevCmdGeneral(GetId(), GetCurDevId(),1360, "MultiLanguage", -1, 5000,null,0,0);
				 }

			}else if("General.Location.Language".equals(ex.str)){
				if(ex.pData == null || ex.pData.length <= 0) {
					getLoadingDlg().dismiss();
					Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
					finish();
				}  else {
					LoadingDialog.getInstance(this).dismiss();
					mDeviceLanguageObject = JSON.parseObject(G.ToString(ex.pData));
					String language = mDeviceLanguageObject.getString("General.Location.Language");
					// Matching is by exact string; with no match the spinner stays at its default.
					if(SpinnerText != null){
						for (int i = 0; i < SpinnerText.length; i++) {
							if(SpinnerText[i].equals(language)){
								mDeviceLanguage.setSelection(i);
								break;
							}
						}
					}
					// Views are filled now; SystemInfo, the last step, only decides the turn speed
					// row.
					FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo", 1024, -1, 5000, 0);
					getConfig();
				}


			} else if("SystemInfo".equals(ex.str)) {
				if(mConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)) {
					mSystemInfoBean = (SystemInfoBean) mConfigData.getObj();
					if(mSystemInfoBean != null) {
						// Shown only for devices DeviceTypeUtil recognises, at the stored
						// position, default 1 (Normal).
						if(DeviceTypeUtil.IsTurnRoundDevice(GetCurDevId(),mSystemInfoBean)) {
							findViewById(R.id.speed_turn_round).setVisibility(View.VISIBLE);
							int value = SPUtil.getInstance(
									getApplicationContext()).getSettingParam("turn_around_speed" + GetCurDevId(), 1);
							mSpeedTurnRound.setSelection(value);
						}else {
							findViewById(R.id.speed_turn_round).setVisibility(View.GONE);
						}
					}else{
						findViewById(R.id.speed_turn_round).setVisibility(View.GONE);
					}
					getLoadingDlg().dismiss();
				}else {
					getLoadingDlg().dismiss();
					Toast.makeText(DevBasicSettingActivity.this, "解析失败！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		// Replies to the set requests from saveConfig and to the chained network mode and language
		// sets.
		case 5129:
			if("Camera.Param".equals(ex.str)){
			}
			if("AVEnc.VideoWidget".equals(ex.str)){
				// The title goes out only after the widget config is written: element 0 becomes
				// the edited name, sent with command 1048, and the reply reaches the 5131 branch
				// with isGetConfig false.
				if(mChannelTitleInfo != null){
					mChannelTitleInfo.set(0, mListName.getRightText());
					FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1048, "ChannelTitle",
							-1, 5000, mConfigData.getSendData("ChannelTitle", mChannelTitleInfo).getBytes(), -1, 0);
				}else{
					Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
				}
			}
			
			
			// Network mode saved; language follows if it was loaded, otherwise the save is done.
			if("System.NetWorkMode".equals(ex.str)){
				if(mDeviceLanguageObject != null ){
					FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),"General.Location.Language", mDeviceLanguageObject.toJSONString(), 0, 5000, 0);
				} else {
					getLoadingDlg().dismiss();
					Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
				}
			}else if ("General.Location.Language".equals(ex.str)){
				getLoadingDlg().dismiss();
				Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
			}
			break;
			
		case 5131:
			
			if("ChannelTitle".equals(ex.str)){
				
				// The first reply belongs to loading and requests Camera.Param; later ones answer
				// a save.
				if(isGetConfig){
					if(ex.pData != null){
						if(mConfigData.getDataObj(G.ToString(ex.pData), String.class)){
							mChannelTitleInfo = (List<String>) mConfigData.getObj();
							isGetConfig = false;
							FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Camera.Param", 1024, -1, 5000, 0);
						}else{
							getLoadingDlg().dismiss();
							Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
							finish();	
						}
					}else{
						Toast.makeText(DevBasicSettingActivity.this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
						finish();
					}
				}else{
					// The OSD text view is rasterised and sent as a dot bitmap with command 1050,
					// using the view's width, which setOSDName keeps at a multiple of 8.
					byte[] pixels = XUtils.getPixelsToDevice(mTvOSD);
					if(pixels != null){
						// Created once with the view's size at that time; the width and height
						// fields are refreshed on every send.
						if (mTitleDot == null) {
							mTitleDot = new SDK_TitleDot(mTvOSD.getWidth(), mTvOSD.getHeight());
						}
						G.SetValue(mTitleDot.st_3_pDotBuf,pixels);
						mTitleDot.st_0_width = (short) mTvOSD.getWidth();
						mTitleDot.st_1_height = (short) mTvOSD.getHeight();

							FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1050, "TitleDot",
							1024, 5000, G.ObjToBytes(mTitleDot), -1, 0);
				}
				}
			}else if (ex.str.equals("TitleDot")) {
				// After the bitmap is accepted, the stored device record gets the new name and
				// goes to SysChangeDevInfo; with no record the chain stops here.
				SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(GetCurDevId());
				if (devInfo == null) {
					getLoadingDlg().dismiss();
					return 0;
				}
				SDBDeviceInfo oldInfo = (SDBDeviceInfo) devInfo.clone();
				devInfo.st_0_Devmac = oldInfo.st_0_Devmac;
				devInfo.setChannel(null);
				devInfo.st_6_nDMZTcpPort = oldInfo.st_6_nDMZTcpPort;
				G.SetValue(devInfo.st_1_Devname, mListName.getRightText());
				FunSDK.SysChangeDevInfo(GetId(), G.ObjToBytes(devInfo), "", "", 0);
			} else if ("MultiLanguage".equals(ex.str)) {
				JSONObject jsonObject;
				JSONArray language;
				// A missing payload or an empty MultiLanguage array counts as no language support.
				jsonObject = ex.pData != null ? JSON.parseObject(G.ToString(ex.pData)) : null;
				language = jsonObject != null ? (JSONArray) jsonObject.get("MultiLanguage") : null;
				if(language != null && language.size() >0) {
					// Spinner values are just indexes and labels are translated, while SpinnerText
					// keeps the raw names the device expects.
					int[] value = new int[language.size()];
					SpinnerText = new String[language.size()];
					SpinnerText = language.toArray(SpinnerText);
					String[] text = new String[language.size()];
					for (int i = 0; i < language.size(); i++) {
						value[i] = i;
						text[i] = FunSDK.TS(SpinnerText[i]);
					}
					InitSpinnerText(R.id.device_language, text, value);
					findViewById(R.id.device_language).setVisibility(View.VISIBLE);
					FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "General.Location.Language", 1024, -1, 5000, 0);
				} else {
					LoadingDialog.getInstance(this).dismiss();
					findViewById(R.id.device_language).setVisibility(View.GONE);
					getConfig();
				}
			}
			
			break;

		default:
			break;
		}
		return 0;
	}

	@Override
	public void onSetDevName(String name) {
		mListName.setRightText(name);

		if(mVideoWidgetBean != null){
			mVideoWidgetBean.getChannelTitle().setName(name);
		}
		setOSDName(name);
	}

	
	/**
	 * Rounds the view width up to a multiple of 8 for the dot bitmap: text 45.3 px wide gives 45 %
	 * 8 = 5 and width (int)(8 + 45.3 - 5) = 48; 40.7 px gives 0 and width 40.
	 */
	private void setOSDName(String name){
		mTvOSD.setText(name);
		float fontWidth = mTvOSD.getPaint().measureText(name);
		int reach = (int) fontWidth % 8;
		if (reach != 0) {
			mTvOSD.setWidth((int) (8 + fontWidth - reach));
		} else {
			mTvOSD.setWidth((int) fontWidth);
		}
		findViewById(R.id.osd_tv).requestLayout();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
			 // Ignored until the network mode reply has loaded; after that the chosen mode is
			 // written into the stored object for the save chain.
			 if(mNetWorkModeObject != null) {
				 if(parent.getId() == R.id.network_mode) {
					 if(position == 0) {
						 ((JSONObject) mNetWorkModeObject.get("System.NetWorkMode")).put("LanOrWan", "Wan");
					 }else if(position == 1) {
						 ((JSONObject) mNetWorkModeObject.get("System.NetWorkMode")).put("LanOrWan", "Lan");
					 }
				 }
			 }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Only the label changes while dragging; the threshold is set when the touch ends.
		if(seekBar.getId() == R.id.device_Image_Sensibility_seekBar) {
			mSensibilityValue.setText(String.valueOf(progress));
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		if(seekBar.getId() == R.id.device_Image_Sensibility_seekBar) {
			if(mCameraParamInfo != null) {
				// Inverse of the getConfig mapping: progress 5 gives 50 - 20 = 30, sent with the
				// next Camera.Param save.
				mCameraParamInfo.DncThr = (50 - seekBar.getProgress()* 4);
				Log.d(TAG, String.valueOf(mCameraParamInfo.DncThr));
			}
		}
	}

	@Override
	public void onItemSelected(ViewGroup container, AdapterView<?> parent,
			View view, int position, long id, boolean isOperaByUser) {
			 // Only user-made selections change the stored language object.
			 if(isOperaByUser) {
				 switch (container.getId()) {
				case R.id.device_language:
					if(mDeviceLanguageObject != null) {
						if(SpinnerText != null){
							// Stores the raw device name at this position, not the translated
							// label.
							mDeviceLanguageObject.put("General.Location.Language", SpinnerText[position]);
						}
					}
					break;

				default:
					break;
				}
			 }
	}
}
