/*
 * Searches for devices in a dialog, lists them, adds the one tapped, then syncs its clock and may
 * continue to Wi-Fi setup. Showing the dialog runs initData, which registers with FunSDK and
 * starts a search; dismissing unregisters that user id. Every SDK answer arrives at
 * OnFunSDKResult. There, errors go to a password prompt or the error manager, and other results
 * dispatch on msg.what. mDevInfo and snName, set in onItemClick, are read by those later branches.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.basic.G;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_TimeZone;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.adapter.SearchDevAdapter;
import com.sydevia.data.MessageEvent;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.DeviceWifiManager;
import com.sydevia.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SearchDevDlg extends BaseDlg implements MyListView.IXListViewListener,AdapterView.OnItemClickListener, PwdErrorManager.OnRepeatSendMsgListener {
    private Dialog mDlg;
    private XTitleBar mTitle;
    private MyListView mListView;
    private Button mBtnCancel;
    private SearchDevAdapter adapter;
    private Activity mActivity;
    private List<SDK_CONFIG_NET_COMMON_V2> list;
    private int mUserId;
    private String snName;
    private SDBDeviceInfo mDevInfo;
    private DeviceWifiManager mWifiManager;
    private String mWifiSsid;
    private HandleConfigData<Object> mConfigData;
    private View view;
    /**
     * Only the views are built here; SDK registration and the first search wait until the dialog
     * is shown.
     */
    public SearchDevDlg(Activity activity){
        this.mActivity = activity;
        initView();
    }

    private void initView(){
        mDlg = new Dialog(mActivity,R.style.MyDialog);
        view = LayoutInflater.from(mActivity).inflate(R.layout.dlg_search_dev, null);
        BaseActivity.InitItemLaguage(GetRootLayout(view));
        mDlg.setContentView(view);

        mTitle = (XTitleBar)view.findViewById(R.id.search_dev_title);
        mListView = (MyListView)view. findViewById(R.id.search_dev_list);
        mBtnCancel = (Button)view. findViewById(R.id.search_dev_cancel);

        adapter = new SearchDevAdapter(mActivity);
        mListView.setAdapter(adapter);
        // Pull-to-refresh reruns the search through onRefresh, and loading more is turned off.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        initListener();

        mWifiManager = DeviceWifiManager.getInstance(mActivity);
        // The phone's SSID is captured once here. The later bullet_ check and the Wi-Fi comparison
        // use this snapshot, not a fresh reading.
        mWifiSsid =XUtils.initSSID(mWifiManager.getSSID());
    }

    private void initListener(){
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                mDlg.dismiss();
            }
        });
        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                mDlg.dismiss();
            }
        });
        mBtnCancel.setOnClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // Every show starts over with a new user id, an empty list and a new config holder. The
        // dismiss listener below releases that id.
        mDlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                initData();
            }
        });
        mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FunSDK.UnRegUser(mUserId);
            }
        });
    }

    private void initData(){
        mConfigData = new HandleConfigData<Object>();
        // The returned id goes to every later FunSDK call made from this dialog, so it must be set
        // before onSearchDev runs.
        mUserId = FunSDK.RegUser(this);
        list = new ArrayList<>();
        // The new list is empty already, so this clear has no effect. Search results are added to
        // it in OnFunSDKResult.
        list.clear();
        onSearchDev();
    }

    private void onSearchDev(){
        LoadingDialog.getInstance(mActivity).show(FunSDK.TS("search_dev"));
        FunSDK.DevSearchDevice(mUserId,0,0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every answer, success or error, first hides the loading dialog and ends any pull refresh
        // in progress.
        LoadingDialog.getInstance(mActivity).dismiss();
        if(mListView!=null && mListView.isRefresh()){
            mListView.stopRefresh();
        }
        // Calls XMPromptDlg.onShowPasswordErrorDialog with this object as its listener, so a retry
        // comes back through onSendMsg. It reads mDevInfo, which is set only after an item has
        // been tapped.
        if (msg.arg1 == -11301) {
            XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(),
                    DataCenter.Instance().GetDBDeviceInfo(G.ToString(mDevInfo.st_0_Devmac)), msg.what, this);
        } else if (msg.arg1 < 0) {
            // For these two codes, with a device selected, an EventBus MessageEvent of type 1
            // carrying st_0_Devmac is posted before the error shows. Other negative codes only
            // show the error.
            if((msg.arg1 == -604101 || msg.arg1 == -99992) && mDevInfo != null){
                EventBus.getDefault().post(new MessageEvent(1, G.ToString(mDevInfo.st_0_Devmac)));
            }
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
        }else{
            switch (msg.what){
                case 5004:
                    // Adds the tapped device to the shared list, syncs its time zone and clock,
                    // and broadcasts com.sydevia.update_device with its id, flag 0 and type.
                    DataCenter.Instance().GetDevList().add(mDevInfo);
                    Toast.makeText(mActivity,FunSDK.TS("Add_dev_s"),Toast.LENGTH_SHORT).show();
                    onTimeSyn(G.ToString(mDevInfo.st_0_Devmac));
                    Intent add_intent = new Intent("com.sydevia.update_device");
                    add_intent.putExtra("device_sn",G.ToString(mDevInfo.st_0_Devmac));
                    add_intent.putExtra("device_update_flag",0);
                    add_intent.putExtra("device_type",mDevInfo.st_7_nType);
                    mActivity.sendBroadcast(add_intent);
                    // The Wi-Fi config is requested only when the name starts with bullet_,
                    // NetWorkUseful is nonzero and the captured SSID fails isXMDeviceWifi.
                    // Otherwise MainActivity starts and this activity finishes.
                    if(DeviceWifiManager.isStartsWith(snName,"bullet_") && CheckNetWork.NetWorkUseful(mActivity)!=0 && !DeviceWifiManager.isXMDeviceWifi(mWifiSsid)){
                        Log.d("dev_log","snName = " + snName);
                        FunSDK.DevGetConfigByJson(mUserId,G.ToString(mDevInfo.st_0_Devmac),"NetWork.Wifi",1024,-1,5000,0);
                    }else{
                        mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                        mActivity.finish();
                    }

                    break;
                case 5126:
                    // arg2 gives the result count. Zero shows a toast and leaves the list
                    // unchanged.
                    int length = msg.arg2;
                    if(length == 0){
                        Toast.makeText(mActivity,FunSDK.TS("No_device"),Toast.LENGTH_SHORT).show();
                    }else{
                        // The array is filled with empty structs first so the payload bytes have
                        // objects to land in. For example, arg2 of 3 gives three structs.
                        SDK_CONFIG_NET_COMMON_V2[] searchResult = new SDK_CONFIG_NET_COMMON_V2[length];
                        for(int i=0;i<searchResult.length;i++){
                            searchResult[i] = new SDK_CONFIG_NET_COMMON_V2();
                        }
                        G.BytesToObj(searchResult, ex.pData);

                        // Entries already in list, per contains, are skipped. Because list is
                        // cleared only in initData, repeated refreshes within one show add only
                        // new entries.
                        for(SDK_CONFIG_NET_COMMON_V2 com:searchResult){
                            if(!list.contains(com)){
                                list.add(com);
                            }
                        }
                        adapter.updateData(list);
                    }
                    break;
                case 5128:
                    // Only a NetWork.Wifi answer is handled. A null or unparsable payload falls
                    // back to MainActivity and finishes the activity.
                    if ("NetWork.Wifi".equals(ex.str)) {
                        if (ex.pData != null
                                && mConfigData.getDataObj(G.ToString(ex.pData),NetWorkWiFiBean.class)) {
                            DataCenter.Instance().mNetWorkWifiBean = (NetWorkWiFiBean) mConfigData
                                    .getObj();
                            Log.d("dev_log",mWifiSsid + "///" + DataCenter.Instance().mNetWorkWifiBean.getSsid());
                            // A device SSID that differs from the phone's captured SSID opens
                            // WifiConfigDlg. A matching SSID goes to MainActivity.
                            if (DataCenter.Instance().mNetWorkWifiBean != null && !mWifiSsid.equals(DataCenter.Instance().mNetWorkWifiBean.getSsid())){
                                WifiConfigDlg mWifiDlg = new WifiConfigDlg(mActivity, mWifiManager, mWifiSsid, G.ToString(mDevInfo.st_0_Devmac));
                                mWifiDlg.show();
                            } else {
                                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                                mActivity.finish();
                            }
                        } else {
                            mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                            mActivity.finish();
                        }
                    }
                    break;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.search_dev_cancel:
                // Dismissing here also fires the dismiss listener, which unregisters the user id.
                mDlg.dismiss();
                break;
        }
    }

    /**
     * 同步设备时区和系统时间
     */
    private void onTimeSyn(String devId) {
        SDK_TimeZone timeZone = new SDK_TimeZone();
        // The time zone is sent before the clock, and each config call uses the dialog's user id.
        timeZone.st_0_minuteswest = setTimeZone();
        // Both config calls go to the device id passed in and use the same -1, 5000, 0 arguments.
        FunSDK.DevSetConfig(mUserId, devId,
                ECONFIG.CFG_TIME_ZONE, G.ObjToBytes(timeZone), -1, 5000, 0);
        // 得到日历实例，主要是为了下面的获取时间
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        Date date = cal.getTime();
        // 把时间内容转换成系统时间格式
        SDK_SYSTEM_TIME sys_time = new SDK_SYSTEM_TIME();

        // Date counts years from 1900 and months from 0, so both are shifted. getDay counts
        // weekdays from 0 for Sunday and is passed as is.
        sys_time.st_0_year = date.getYear() + 1900;
        sys_time.st_1_month = date.getMonth() + 1;
        sys_time.st_2_day = date.getDate();
        sys_time.st_3_wday = date.getDay();
        sys_time.st_4_hour = date.getHours();
        sys_time.st_5_minute = date.getMinutes();
        sys_time.st_6_second = date.getSeconds();

        FunSDK.DevSetConfig(mUserId, devId,
                ECONFIG.SYS_TIME, G.ObjToBytes(sys_time), -1, 5000, 0);
    }

    /**
     * 设置时区
     *
     * @return 时区偏移分钟
     */
    private int setTimeZone() {
        // ZONE_OFFSET excludes daylight saving. Whole minutes are kept and negated into minutes
        // west. For example, UTC+8 gives 28800000 ms, then -480, and UTC+5:30 gives -330.
        int timeZone = Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET);
        // 对时区时间处理为设备约定
        timeZone = -(timeZone / 60 / 1000);
        return timeZone;
    }

    public void dismiss(){
        mDlg.dismiss();
    }

    public void show(){
        mDlg.show();
    }

    @Override
    public void onRefresh() {
      // A refresh searches again without clearing list, so earlier results stay and only new ones
      // are added.
      onSearchDev();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LoadingDialog.getInstance(mActivity).show(FunSDK.TS(""));
        if(!list.isEmpty()){
            // position indexes list directly because list is the same object last passed to
            // adapter.updateData.
            SDK_CONFIG_NET_COMMON_V2 com = list.get(position);
            snName = G.ToString(com.st_00_HostName);
            mDevInfo = new SDBDeviceInfo();
            // The host name is used as the display name, and the st_14_sSn serial replaces it when
            // empty. The serial always becomes st_0_Devmac.
            if (XUtils.isEmpty(snName)) {
                snName = G.ToString(com.st_14_sSn);
            }
            G.SetValue(mDevInfo.st_0_Devmac, com.st_14_sSn);
            G.SetValue(mDevInfo.st_1_Devname, snName);
            G.SetValue(mDevInfo.st_4_loginName, "admin");
            G.SetValue(mDevInfo.st_5_loginPsw,
                    "");
            mDevInfo.st_6_nDMZTcpPort = 34567;
            mDevInfo.st_7_nType = com.st_15_DeviceType;
            mDevInfo.isOnline = true;
            // The answer comes back through OnFunSDKResult, whose branches read the mDevInfo and
            // snName set here.
            FunSDK.SysAddDevice(mUserId, G.ObjToBytes(mDevInfo),
                    "", "", 0);
        }
    }

    @Override
    public void onSendMsg(int msgid) {
        // Retry hook for the password error prompt. It asks again for the NetWork.Wifi config of
        // the last tapped device, with the same arguments as the add flow.
        FunSDK.DevGetConfigByJson(mUserId, G.ToString(mDevInfo.st_0_Devmac), "NetWork.Wifi", 1024, -1, 5000, 0);
    }
}
