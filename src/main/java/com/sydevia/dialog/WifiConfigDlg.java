/*
 * Shows a dialog for entering the password of a chosen Wi-Fi network and sends that network's
 * settings to the device identified by sn. The constructor builds the dialog and prefills the
 * password last saved for this SSID. Pressing confirm looks up the current scan result, rejects 5
 * GHz networks and a missing scan, and saves the typed password. startSearch then fills the shared
 * NetWorkWiFiBean and asks FunSDK to write the NetWork.Wifi config. The reply arrives in
 * OnFunSDKResult, which on success closes the dialog and opens MainActivity.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.utils.DeviceWifiManager;

public class WifiConfigDlg extends BaseDlg{
	private String mWifiSsid;
	private DeviceWifiManager mWifiManager;
	private int mUserId;
	/**
	 * Tracks whether mUserId is registered with FunSDK, so show registers again only after a
	 * dismiss has released it.
	 */
	private boolean mRegistered;
	private TextView mTvWifi;
	private EditText mEtPsd;
	private ButtonCheck mTcShowPsd;
	private BtnColorBK mBtnOk;
	private HandleConfigData<Object> mConfigData;
	private String sn;
	private ScanResult mWifiResult;
	private DhcpInfo mWifiDhcp;
	private WifiInfo mWifiInfo;
	private String mWifiPwd;
	private int pwdType;
	private NetWorkWiFiBean mWifiBean;
	private Dialog mDlg;
	private View v;
	private Activity mActivity;

	public WifiConfigDlg(Activity act,DeviceWifiManager manager,String ssid,String sn){
		mActivity = act;
		mWifiManager = manager;
		mWifiSsid = ssid;
		this.sn = sn;
		initView();
	}
	
	public void dismiss(){
		mDlg.dismiss();
	}
	
	/**
	 * Registers again if an earlier dismiss released the FunSDK user, so replies to the config
	 * request can still reach OnFunSDKResult.
	 */
	public void show(){
		if (!mRegistered) {
			mUserId = FunSDK.RegUser(this);
			mRegistered = true;
		}
		mDlg.show();
	}
	
	private void initView(){
		mDlg = new Dialog(mActivity,R.style.SimpleDialog);
		// Releases the FunSDK user whenever the dialog closes, whether through dismiss or any
		// other way of closing the dialog.
		mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mRegistered) {
					FunSDK.UnRegUser(mUserId);
					mRegistered = false;
				}
			}
		});
		v = LayoutInflater.from(mActivity).inflate(R.layout.dlg_wifi_config,null);
		BaseActivity.InitItemLaguage(GetRootLayout(v));
		mDlg.setContentView(v);
		mBtnOk = (BtnColorBK) v.findViewById(R.id.wifi_config);
		mTvWifi = (TextView) v.findViewById(R.id.wifi);
		mEtPsd = (EditText) v.findViewById(R.id.wifi_psd);
		mTcShowPsd = (ButtonCheck) v.findViewById(R.id.psd_show);
		initWifi();
	}
	
	private void initWifi(){
		mConfigData = new HandleConfigData<Object>();
		mUserId = FunSDK.RegUser(this);
		mRegistered = true;
		// The password is stored under a key built from the SSID, so each network remembers its
		// own. The empty default leaves the field blank for a network that has none saved.
		mWifiPwd = SPUtil.getInstance(mActivity).getSettingParam("wifi_pwd_"+mWifiSsid, "");
		mTvWifi.setText(mWifiSsid);
		mEtPsd.setText(mWifiPwd);
		mBtnOk.setOnClickListener(this);
		mTcShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			
			@Override
			public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
				SetShowPsd(v, R.id.wifi_psd);
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_config:
			mWifiResult = mWifiManager.getCurScanResult(mWifiSsid);
			// Frequency is in MHz, so the range 4900 to 5900 (exclusive) catches 5 GHz channels.
			// For example, a scan at 5180 shows the unsupported-band toast, while one at 2437 goes
			// on to the null check.
			if (mWifiResult != null && mWifiResult.frequency > 4900 && mWifiResult.frequency < 5900){// 不支持5G网络提示信息
				Toast.makeText(mActivity, FunSDK.TS("Frequency_support"), Toast.LENGTH_LONG).show();
			}else{
				if (mWifiResult == null) {// 无法获取到wifi信息，提示
					Toast.makeText(mActivity, FunSDK.TS("open_gps"), Toast.LENGTH_LONG).show();
					// This break leaves the switch early, so nothing is saved or sent when there
					// is no scan result.
					break;
				}
				mWifiDhcp = mWifiManager.getDhcpInfo();
				mWifiInfo = mWifiManager.getWifiInfo();
				mWifiPwd = mEtPsd.getText().toString();
				// The typed password is saved before anything is sent, so it prefills the field
				// next time even if the device rejects the config.
				SPUtil.getInstance(mActivity).setSettingParam("wifi_pwd_"+mWifiSsid, mWifiPwd);
				startSearch();
			}
			break;
		}
	}
	
	private void startSearch(){
		pwdType = XUtils.getEncrypPasswordType(mWifiResult.capabilities);
		// When the type is 3 and the password has exactly 10 or 26 characters, the text is
		// converted by asciiToString before it is sent. Any other type or length is sent as typed.
		if (pwdType == 3 && (mWifiPwd.length() == 10 || mWifiPwd.length() == 26)) {
			mWifiPwd = XUtils.asciiToString(mWifiPwd);
		}
		
		// Called with the same capabilities string before sAuth and sEncrypType are copied into
		// the bean.
		setEncrype(mWifiResult.capabilities);

		// The bean is the shared one held by DataCenter, so these fields are changed in place for
		// every other reader of it.
		mWifiBean=DataCenter.Instance().mNetWorkWifiBean;
		mWifiBean.setAuth(sAuth);
		mWifiBean.setEncrypType(sEncrypType);
		mWifiBean.setKeys(mWifiPwd);
		mWifiBean.setSsid(mWifiSsid);
		mWifiBean.setKeyType(pwdType);

		// The wait indicator stays up until OnFunSDKResult handles message 5129.
		APP.ShowWait();

		FunSDK.DevSetConfigByJson(mUserId, sn, "NetWork.Wifi", mConfigData.getSendData("NetWork.Wifi", mWifiBean), -1, 5000, 0);
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch(msg.what){
		case 5129:// device set-config result
			APP.DismissWait();
			// A non-negative arg1 counts as success. Otherwise ErrorManager shows the error built
			// from the code and ex.str, and the dialog stays open.
			if ( msg.arg1 >= 0 ) {
				Toast.makeText(mActivity, FunSDK.TS("search_config_success"), Toast.LENGTH_SHORT).show();

				dismiss();

				mActivity.startActivity(new Intent(mActivity, MainActivity.class));
				mActivity.finish();
			}else{
				ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str,false);
			}
			break;
		}
		return 0;
	}
}
