/*
 * Hosts the five home tabs above an XTabBar and reacts to EventBus events. Taps on the bar and
 * calls from code both go through showTab, which hides the fragment tagged for mShowIndex, shows
 * or adds the one getTab finds or builds for the new index, records that index and then marks the
 * bar. onPushMsg turns an opened alarm push into a screen for that device, and onMessageEvent
 * either returns to the device tab or runs logout. EventBus registration made in MyOnCreate is
 * undone in onDestroy, so events reach this screen only while it exists.
 */
package com.sydevia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.PushMsgBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.fragment.DeviceFragment;
import com.sydevia.fragment.LocalSettingFragment;
import com.sydevia.fragment.MediaFragment;
import com.sydevia.fragment.OtherFragment;
import com.sydevia.fragment.VideoSquareFragment;
import com.sydevia.service.AlarmPushService;
import com.ui.controls.XTabBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen after login: the tabs device list, album, video square, services and personal
 * centre above a bottom tab bar. A tab's fragment is added the first time it is shown, then
 * only hidden and shown again. It also takes the alarm pushes and the log-out event.
 */
public class MainActivity extends BaseActivity implements XTabBar.OnTabBarClickListener,
        VideoSquareFragment.BottomView {

    /**
     * Indices match the order of the XTabBar's children, because showTab marks the bar's child at
     * the same index; any index above TAB_OTHER makes getTab build LocalSettingFragment.
     */
    public static final int TAB_DEVICE = 0;
    public static final int TAB_MEDIA = 1;
    public static final int TAB_SQUARE = 2;
    public static final int TAB_OTHER = 3;
    public static final int TAB_ME = 4;

    private XTabBar mTabBar;
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide and never returns
     * early.
     */
    private int mShowIndex = -1;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        mTabBar = (XTabBar) findViewById(R.id.main_tab_bar);
        mTabBar.setOnTabBarClickListener(this);
        // Opens on the device list; mShowIndex moves from -1 to TAB_DEVICE here, before any event
        // can call showTab.
        showTab(TAB_DEVICE);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTabBarClickClick(XTabBar tabBar, int nIndex, String text) {
        // The tapped index is passed straight through; tapping the tab already shown does nothing
        // because showTab returns early.
        showTab(nIndex);
    }

    /**
     * The fragments keep the tag "tab<index>", so the ones the system restores are used again.
     */
    private Fragment getTab(int index) {
        Fragment f = getSupportFragmentManager().findFragmentByTag("tab" + index);
        if (f == null) {
            switch (index) {
                case TAB_DEVICE:
                    f = new DeviceFragment();
                    break;
                case TAB_MEDIA:
                    f = new com.sydevia.fragment.mediafragment.MediaFragment();
                    break;
                case TAB_SQUARE:
                    f = new VideoSquareFragment();
                    break;
                case TAB_OTHER:
                    f = new OtherFragment();
                    break;
                default:
                    f = new LocalSettingFragment();
                    break;
            }
        }
        // The listener is set on found fragments as well as new ones, so a fragment the system
        // restored also reports to this activity.
        if (f instanceof VideoSquareFragment) {
            ((VideoSquareFragment) f).setBottomView(this);
        }
        return f;
    }

    public void showTab(int index) {
        // mShowIndex is set before the bar's onClick below, so any call back into showTab for the
        // same index ends here.
        if (index == mShowIndex) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The old fragment is looked up by tag rather than kept in a field, so one the system
        // restored is hidden too.
        if (mShowIndex >= 0) {
            Fragment old = fm.findFragmentByTag("tab" + mShowIndex);
            if (old != null) {
                ft.hide(old);
            }
        }
        Fragment f = getTab(index);
        // A fragment already added is only shown, since adding the same fragment a second time
        // throws.
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(R.id.content, f, "tab" + index);
        }
        // commitAllowingStateLoss lets a switch made after the state was saved, for example from
        // an event, go through without the exception commit would throw; such a change can be lost
        // if the activity is restored.
        ft.commitAllowingStateLoss();
        mShowIndex = index;
        // A tab chosen in code (not by a tap) is marked on the bar as well.
        View tab = mTabBar.getChildAt(index);
        if (tab != null && !tab.isSelected()) {
            mTabBar.onClick(tab);
        }
    }

    public void onHideBottom() {
        mTabBar.setVisibility(View.GONE);
    }

    public void onShowBottom() {
        mTabBar.setVisibility(View.VISIBLE);
    }

    /**
     * VideoSquareFragment passes a View visibility constant such as View.GONE or View.VISIBLE to
     * hide or show the bar.
     */
    @Override
    public void onBottomView(int visib) {
        mTabBar.setVisibility(visib);
    }

    @Override
    public void onBackPressed() {
        // The older album (fragment.MediaFragment, when it is the one under the album tab's tag)
        // leaves its edit mode first.
        Fragment media = getSupportFragmentManager().findFragmentByTag("tab" + TAB_MEDIA);
        if (mShowIndex == TAB_MEDIA && media instanceof MediaFragment
                && ((MediaFragment) media).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * An alarm push the user opened: its picture when the alarm is named, else the device's
     * alarm list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMsg(PushMsgBean push) {
        // Pushes without a serial, or for a serial missing from DataCenter's device list, are
        // dropped.
        String sn = push.getSn();
        SDBDeviceInfo info = sn == null ? null : DataCenter.Instance().GetDBDeviceInfo(sn);
        if (info == null) {
            return;
        }
        // The pushed device becomes DataCenter's current one before either alarm screen opens.
        DataCenter.Instance().setCurrentSDBDeviceInfo(info);
        Intent it;
        AlarmInfo alarm = new AlarmInfo();
        // A push with an alarm ID whose JSON AlarmInfo accepts opens the picture viewer; every
        // other push falls back to the device's alarm list.
        if (push.getAlarmID() != null && alarm.onParse(alarmJson(push))) {
            List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
            alarms.add(alarm);
            it = new Intent(this, AlarmPicViewActivity.class);
            // Example: serial ABC, id 7 and start time T give
            // PATH_PHOTO_TEMP/ABC_7_T_1_alarm_temp.jpg.
            it.putExtra("path", MyApplication.PATH_PHOTO_TEMP + File.separator + sn + "_" + alarm.getId()
                    + "_" + alarm.getStartTime() + "_1" + "_alarm_temp.jpg");
            // The viewer receives a one-element list; the cast passes because ArrayList is
            // Serializable.
            it.putExtra("alarm", (Serializable) alarms);
            it.putExtra("devId", sn);
        } else {
            it = new Intent(this, AlarmMessActivity.class);
        }
        // Both screens receive the device type.
        it.putExtra("devType", info.st_7_nType);
        startActivity(it);
    }

    /**
     * Builds the alarm record from the push fields, with channel always 0; a JSONException yields
     * "".
     */
    private static String alarmJson(PushMsgBean push) {
        try {
            JSONObject json = new JSONObject();
            json.put("ID", push.getAlarmID());
            json.put("SerialNo", push.getSn());
            json.put("Channel", 0);
            json.put("Event", push.getAlarmEvent());
            json.put("StartTime", push.getAlarmTime());
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only message IDs 1 and 3 are handled; every other ID is ignored.
        if (event.getMessageId() == 1) {
            // A device was added: the device list shows it.
            showTab(TAB_DEVICE);
        } else if (event.getMessageId() == 3) {
            logout();
        }
    }

    /**
     * Back to the login page: the account's devices stop pushing alarms to this phone and every
     * open screen closes.
     */
    private void logout() {
        // The loading dialog is closed first, so none is left over the screens that are closing.
        LoadingDialog.getInstance(this).dismiss();
        // Devices are unlinked from pushes only when their "device_push_<serial>" setting is true,
        // which is also the default when it is unset; the loop must run before the list is cleared
        // below.
        for (SDBDeviceInfo info : DataCenter.Instance().GetDevList()) {
            String sn = G.ToString(info.st_0_Devmac);
            if (SPUtil.getInstance(this).getSettingParam("device_push_" + sn, true)) {
                MpsClient.UnlinkDev(GetId(), sn, 0);
            }
        }
        stopService(new Intent(this, AlarmPushService.class));
        DataCenter.Instance().GetDevList().clear();
        Intent login = new Intent(this, LoginPageActivity.class);
        login.putExtra("fromActivity", MainActivity.class.getSimpleName());
        // NEW_TASK with CLEAR_TASK leaves the login page as the only screen in a fresh task.
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        MyApplication.getInstance().finishActivity();
    }

    /**
     * No buttons are handled here, and FunSDK results are ignored with 0.
     */
    @Override
    public void OnClicked(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event is delivered to a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
