/*
 * Lets the user build and run a PTZ tour of up to four points on the device chosen in DataCenter.
 * MyOnCreate registers with FunSDK, starts from an empty tour and asks the device for its saved
 * tour. OnFunSDKResult swaps in the device's tour, appends a point once the device confirms its
 * preset, and sets a refused start or stop back. onClick sends commands and sets mState before any
 * reply comes back. Every click and reply ends in updateUI, which enables only the buttons that
 * fit the current state and point count.
 */
package com.sydevia.devset.tour.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPPTZControlBean;
import com.mobile.base.BaseFragment;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.xm.csee.R;
import com.sydevia.devset.tour.model.bean.PTZTourBean;
import com.sydevia.devset.tour.model.bean.TourBean;
import com.sydevia.devset.tour.model.bean.TourState;

import java.util.ArrayList;
import java.util.List;

/**
 * PTZ tour panel of the live view. The user turns the camera with the PTZ arrows and adds the
 * spot as the next tour point: it is saved as one of the reserved presets PRESETS and appended to
 * the device's tour "Uart.PTZTour". "Start" has the device visit the points in turn (OPPTZControl
 * "StartTour"), "360°" pans the camera round without end, and "Stop" ends either.
 */
public class TourFragment extends BaseFragment implements IFunSDKResult, View.OnClickListener {

    /** Presets used as tour points, in tour order; the preset screen hides them. */
    public static final int[] PRESETS = {100, 101, 102, 103};

    /** Seconds the camera stays at each point. */
    private static final int DWELL_SECONDS = 10;
    /**
     * Direction and speed given to DevPTZControl for the 360° pan; the pan is started and stopped
     * with the same direction.
     */
    private static final int PTZ_LEFT = 2;
    private static final int PTZ_SPEED = 4;

    /**
     * Seqs that tag general commands so their 5131 replies can be told apart. Config reads and
     * writes use seq 0 and are told apart by message type.
     */
    private static final int SEQ_SET_PRESET = 1;
    private static final int SEQ_CLEAR_PRESET = 2;
    private static final int SEQ_START = 3;
    private static final int SEQ_STOP = 4;

    private int mUserId;
    private String mDevId;
    private PTZTourBean mTour;
    private TourState mState = TourState.IDLE;
    /** Preset id being saved as a point until the device confirms it. */
    private int mPendingPreset = -1;
    private TextView mStateTv;
    private View mAddBtn, mClearBtn, mStartBtn, m360Btn, mStopBtn;

    public static TourFragment newInstance() {
        return new TourFragment();
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tour_fragment, container, false);
        mStateTv = root.findViewById(R.id.tour_state);
        mAddBtn = root.findViewById(R.id.tour_add_point);
        mClearBtn = root.findViewById(R.id.tour_clear);
        mStartBtn = root.findViewById(R.id.tour_start);
        m360Btn = root.findViewById(R.id.tour_360);
        mStopBtn = root.findViewById(R.id.tour_stop);
        for (View v : new View[]{mAddBtn, mClearBtn, mStartBtn, m360Btn, mStopBtn}) {
            v.setOnClickListener(this);
        }
        mUserId = FunSDK.RegUser(this);
        mDevId = DataCenter.Instance().strOptDevID;
        mTour = newTour();
        updateUI();
        // The reply arrives as 5128; until then the empty tour from newTour is shown.
        FunSDK.DevGetConfigByJson(mUserId, mDevId, PTZTourBean.JSON_NAME, 4096, -1, 5000, 0);
        return root;
    }

    @Override
    public void onDestroyView() {
        FunSDK.UnRegUser(mUserId);
        super.onDestroyView();
    }

    private PTZTourBean newTour() {
        PTZTourBean tour = new PTZTourBean();
        // StartTour and StopTour name this id; a tour loaded from the device replaces it with its
        // own.
        tour.Id = 1;
        tour.Name = "Tour" + tour.Id;
        return tour;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tour_add_point:
                // With two points saved, the next point takes PRESETS[2] = 102. A second tap while
                // a preset is pending does nothing.
                if (mTour.Tour.size() >= PRESETS.length) {
                    Toast.makeText(mActivity, FunSDK.TS("Tour_Full"), Toast.LENGTH_SHORT).show();
                } else if (mPendingPreset < 0) {
                    mPendingPreset = PRESETS[mTour.Tour.size()];
                    // The point is added in OnFunSDKResult, and only after SetPreset succeeds.
                    sendPresetCmd("SetPreset", mPendingPreset, SEQ_SET_PRESET);
                }
                break;
            case R.id.tour_clear:
                // Every point's preset is cleared under the same seq, so these replies matter only
                // when they fail. The list is emptied and saved without waiting for them.
                for (TourBean point : mTour.Tour) {
                    sendPresetCmd("ClearPreset", point.Id, SEQ_CLEAR_PRESET);
                }
                mTour.Tour.clear();
                saveTour();
                break;
            case R.id.tour_start:
                // A tour needs somewhere to go and somewhere to come back from.
                if (mTour.Tour.size() < 2) {
                    Toast.makeText(mActivity, FunSDK.TS("Tour_Need_Two_Points"), Toast.LENGTH_SHORT).show();
                } else {
                    sendTourCmd("StartTour", SEQ_START);
                    // The state is set before the reply comes back; a refused start sets it back
                    // to IDLE.
                    mState = TourState.TOURING;
                }
                break;
            case R.id.tour_360:
                // The same call with 0 here starts the pan, and with 1 on Stop it ends the pan.
                FunSDK.DevPTZControl(mUserId, mDevId, 0, PTZ_LEFT, 0, PTZ_SPEED, 0);
                mState = TourState.TOURING360;
                break;
            case R.id.tour_stop:
                // The state decides the command: a pan ends with the PTZ call, a tour with
                // StopTour, and the state goes to IDLE at once.
                if (mState == TourState.TOURING360) {
                    FunSDK.DevPTZControl(mUserId, mDevId, 0, PTZ_LEFT, 1, PTZ_SPEED, 0);
                } else if (mState == TourState.TOURING) {
                    sendTourCmd("StopTour", SEQ_STOP);
                }
                mState = TourState.IDLE;
                break;
        }
        updateUI();
    }

    private void sendPresetCmd(String command, int presetId, int seq) {
        OPPTZControlBean bean = new OPPTZControlBean();
        bean.Command = command;
        bean.Parameter.Channel = 0;
        bean.Parameter.Preset = presetId;
        // The preset is named after its id, e.g. "Tour102", which is also the name its tour point
        // gets.
        bean.Parameter.PresetName = "Tour" + presetId;
        FunSDK.DevCmdGeneral(mUserId, mDevId, 1400, "OPPTZControl", -1, 5000,
                HandleConfigData.getSendData("OPPTZControl", "0x08", bean).getBytes(), -1, seq);
    }

    private void sendTourCmd(String command, int seq) {
        // An ordered JSONObject keeps keys in insertion order in the sent JSON.
        JSONObject parameter = new JSONObject(true);
        parameter.put("Channel", 0);
        parameter.put("Tour", mTour.Id);
        JSONObject bean = new JSONObject(true);
        bean.put("Command", command);
        bean.put("Parameter", parameter);
        FunSDK.DevCmdGeneral(mUserId, mDevId, 1400, "OPPTZControl", -1, 5000,
                HandleConfigData.getSendData("OPPTZControl", "0x08", bean).getBytes(), -1, seq);
    }

    private void saveTour() {
        // Writes the whole tour, points included. The result comes back as 5129, and only failures
        // are shown.
        FunSDK.DevSetConfigByJson(mUserId, mDevId, PTZTourBean.JSON_NAME,
                HandleConfigData.getSendData(PTZTourBean.JSON_NAME, "0x08", mTour), -1, 5000, 0);
    }

    private void updateUI() {
        // Nothing to update until MyOnCreate has bound the views.
        if (mStateTv == null) {
            return;
        }
        // For example, idle with three points shows the translated "Tour_Points" followed by
        // "3/4".
        String state = mState == TourState.TOURING ? FunSDK.TS("Touring")
                : mState == TourState.TOURING360 ? FunSDK.TS("Touring_360")
                : FunSDK.TS("Tour_Points") + " " + mTour.Tour.size() + "/" + PRESETS.length;
        mStateTv.setText(state);
        boolean idle = mState == TourState.IDLE;
        // Add stays disabled while a preset awaits confirmation, so two taps cannot claim the same
        // slot.
        mAddBtn.setEnabled(idle && mPendingPreset < 0 && mTour.Tour.size() < PRESETS.length);
        mClearBtn.setEnabled(idle && !mTour.Tour.isEmpty());
        mStartBtn.setEnabled(idle && mTour.Tour.size() >= 2);
        m360Btn.setEnabled(idle);
        mStopBtn.setEnabled(!idle);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5128:
                // The device's tour; a device without one keeps the new empty tour.
                if (msg.arg1 >= 0 && PTZTourBean.JSON_NAME.equals(ex.str) && ex.pData != null) {
                    HandleConfigData<Object> data = new HandleConfigData<>();
                    if (data.getDataObj(G.ToString(ex.pData), PTZTourBean.class)) {
                        Object obj = data.getObj();
                        // A list reply uses its first tour.
                        if (obj instanceof List && !((List<?>) obj).isEmpty()) {
                            obj = ((List<?>) obj).get(0);
                        }
                        if (obj instanceof PTZTourBean) {
                            mTour = (PTZTourBean) obj;
                            // A tour without points gets an empty list, so size, add and clear
                            // work on it.
                            if (mTour.Tour == null) {
                                mTour.Tour = new ArrayList<>();
                            }
                        }
                    }
                }
                break;
            case 5129:
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                }
                break;
            case 5131:
                if (ex.seq == SEQ_SET_PRESET) {
                    // On success, the pending preset becomes a point with a 10-second dwell and
                    // the tour is saved. The pending id is cleared either way, so the user can add
                    // a point again.
                    if (msg.arg1 >= 0 && mPendingPreset >= 0) {
                        TourBean point = new TourBean();
                        point.Id = mPendingPreset;
                        point.Name = "Tour" + mPendingPreset;
                        point.Time = DWELL_SECONDS;
                        mTour.Tour.add(point);
                        saveTour();
                    }
                    mPendingPreset = -1;
                }
                if (msg.arg1 < 0) {
                    // A refused start or stop leaves the tour as it was.
                    if (ex.seq == SEQ_START) {
                        mState = TourState.IDLE;
                    } else if (ex.seq == SEQ_STOP) {
                        mState = TourState.TOURING;
                    }
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                }
                break;
        }
        updateUI();
        return 0;
    }
}
