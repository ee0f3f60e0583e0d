/*
 * Adds music-lighting modes to the white-light panel by driving a RollerRadioGroup from the same
 * mWhiteLight bean the parent uses. Each SDK result goes to the parent first, then the bean's
 * WorkMode string picks the matching roller entry. A user pick maps the entry back to a WorkMode
 * string, sets the time and intelligent layouts, and sends. Both directions match entries by their
 * translated FunSDK.TS labels, so the label keys here and in the two handlers must stay the same.
 */
package com.sydevia.componentview;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.rollerradiogroup.RollerRadioGroup;
import com.xm.csee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * White-light panel that replaces the parent's radio group with a roller of seven modes, including
 * Atmosphere and Glint.
 */
public class MusicLightView extends WhileLightView implements RollerRadioGroup.OnRollerListener {

    /**
     * 播放音乐时灯光的状态
     */
    private RollerRadioGroup mWhiteLightMusicSwitchRG;
    /**
     * Holds the translated labels in roller order. The capacity of 6 is only a starting size; the
     * list grows to hold all seven entries.
     */
    private List<String> whiteLightMusicSwitchData;

    public MusicLightView(Context context, String devId) {
        super(context, devId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // initWhiteLightMusicSwitch looks up the roller through the mView field rather than this
        // local, so it runs after the parent's onCreateView.
        View mView = super.onCreateView(inflater, container);
        initWhiteLightMusicSwitch();
        return mView;
    }

    private void initWhiteLightMusicSwitch() {
        mWhiteLightMusicSwitchRG = (RollerRadioGroup) mView.findViewById(R.id.switch_white_light_music_radio_group);
        mWhiteLightMusicSwitchRG.setOnRollerListener(this);
        whiteLightMusicSwitchData = new ArrayList<>(6);
        mWhiteLightMusicSwitchRG.setVisibility(View.VISIBLE);
        mWhiteLightSwitchRG.setVisibility(View.GONE);
        whiteLightMusicSwitchData.add(FunSDK.TS("Auto_model"));
        whiteLightMusicSwitchData.add(FunSDK.TS("open"));
        whiteLightMusicSwitchData.add(FunSDK.TS("close"));
        whiteLightMusicSwitchData.add(FunSDK.TS("Atmosphere"));
        whiteLightMusicSwitchData.add(FunSDK.TS("Glint"));
        whiteLightMusicSwitchData.add(FunSDK.TS("timing"));
        whiteLightMusicSwitchData.add(FunSDK.TS("Intelligent_switch"));
        // Starts on index 0, the Auto label, until a result sets the real mode.
        mWhiteLightMusicSwitchRG.setData(whiteLightMusicSwitchData, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent arg1) {
        // Runs on every result, whatever its type, once mWhiteLight exists, so the roller is
        // re-synced after each message. Intelligent counts only when getMoveTrigLight is non-null;
        // without it, as with any unknown mode, a Data_exception toast is shown.
        super.OnFunSDKResult(msg, arg1);
        if (mWhiteLight != null) {
            if (mWhiteLight.getWorkMode().equals("Auto")) {
                mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("Auto_model"), true);
            } else if (mWhiteLight.getWorkMode().equals("KeepOpen")) {
                mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("open"), true);
            } else if (mWhiteLight.getWorkMode().equals("Timing")) {
                mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("timing"), true);
            } else if (mWhiteLight.getWorkMode().equals("Close")) {
                mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("close"), true);
            } else if(mWhiteLight.getWorkMode().equals("Intelligent") && mWhiteLight.getMoveTrigLight() != null) {
                mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("Intelligent_switch"), true);
            } else if (mWhiteLight.getWorkMode().equals("Atmosphere")) {//氛围
                mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("Atmosphere"), true);
            } else if (mWhiteLight.getWorkMode().equals("Glint")) {//闪烁
                mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("Glint"), true);
            } else {
                Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
            }

        }
        return 0;
    }

    @Override
    public void onItemSelected(RollerRadioGroup v, int selectedId, int lastSelectedId) {
        if (mWhiteLight != null) {
            // The label at selectedId decides the mode; for example, the "timing" label sets
            // WorkMode "Timing". Every branch except a rejected Intelligent pick sends the whole
            // bean at once.
            String choice = v.getData().get(selectedId);
            if (choice.equals(FunSDK.TS("Auto_model"))) {
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("Auto");
                sendData();
            } else if (choice.equals(FunSDK.TS("open"))) {
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("KeepOpen");
                sendData();
            } else if (choice.equals(FunSDK.TS("close"))) {
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("Close");
                sendData();
            } else if (choice.equals(FunSDK.TS("timing"))) {
                // Timing fills both time texts from getWorkPeriod before showing the time layout,
                // so the period must already be loaded. It is sent unchanged with the new mode.
                String openTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getSHour(), mWhiteLight.getWorkPeriod().getSMinute());
                String closeTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getEHour(), mWhiteLight.getWorkPeriod().getEMinute());
                mWhiteLightOpenTime.setText(openTime);
                mWhiteLightCloseTime.setText(closeTime);
                mWhiteLight.setWorkMode("Timing");
                mTimeSettingLayout.setVisibility(View.VISIBLE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                sendData();
            } else if (choice.equals(FunSDK.TS("Atmosphere"))) {//氛围
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("Atmosphere");
                sendData();
            }else if(choice.equals(FunSDK.TS("Glint"))){//闪烁
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.GONE);
                mWhiteLight.setWorkMode("Glint");
                sendData();
            } else if (choice.equals(FunSDK.TS("Intelligent_switch"))) {
                // As in the parent's radio group, a light without motion-trigger data cannot use this mode.
                if (mWhiteLight.getMoveTrigLight() == null) {
                    Toast.makeText(mContext.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                    // Rolls back to the previous entry when there was one. A lastSelectedId below
                    // 0 leaves the roller on the rejected entry, and nothing is sent in either
                    // case.
                    if (lastSelectedId >= 0) {
                        v.setSelectedId(v.getData().get(lastSelectedId), false);
                    }
                    return;
                }
                mTimeSettingLayout.setVisibility(View.GONE);
                mIntelligentModelLayout.setVisibility(View.VISIBLE);
                mWhiteLight.setWorkMode("Intelligent");
                sendData();
            }
        }
    }
}
