/*
 * Lets the user toggle four call actions for a reservation — bell, capture, push message and
 * record — and returns the choice to the hosting activity. The owner sets the flags first, either
 * through the update*Switch methods or updateCallMode, and MyOnCreate copies them onto the
 * switches. Flags changed after the view exists do not appear until the view is created again. The
 * title bar's right button reports the switch states to an activity implementing
 * OnCallReservationListener and then pops the back stack.
 */
package com.sydevia.devset.IDR.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

public class CallModeFragment extends BaseFragment {

    private View root;
    private ListSelectItem lsiBell, lsiCapture, lsiRecord, lsiPushMsg;
    /**
     * Initial switch states only. The confirmed result is read from the ListSelectItems, not from
     * these fields.
     */
    private boolean isBellOpen, isCaptureOpen, isRecordOpen, isPushMsgOpen;
    private String titleName;

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.idr_call_mode_set_fra, container, false);
        initView();
        updateModes();
        return root;
    }

    public static CallModeFragment newInstance() {
        //暂时为空，不需要传递数据
        return new CallModeFragment();
    }

    private void initView() {
        XTitleBar title = root.findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                getFragmentManager().popBackStack();
            }
        });
        title.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // If the host activity does not implement OnCallReservationListener, the button
                // does nothing, not even close the fragment. Arguments go in the order bell,
                // capture, push message, record, and a right value of 1 counts as on.
                if (mActivity instanceof OnCallReservationListener) {
                    ((OnCallReservationListener) mActivity).onUpdateModes(lsiBell.getRightValue() ==
                                    1, lsiCapture.getRightValue() == 1, lsiPushMsg.getRightValue
                            () == 1, lsiRecord.getRightValue() == 1);
                    getFragmentManager().popBackStack();
                }
            }
        });
        // setTitleName may have stored a name before the view existed; it is applied here once the
        // title bar is found.
        if (!StringUtils.isStringNULL(titleName)) {
            title.setTitleText(titleName);
        }

        lsiBell = root.findViewById(R.id.call_mode_bell);
        lsiCapture = root.findViewById(R.id.call_mode_capture);
        lsiRecord = root.findViewById(R.id.call_mode_record);
        lsiPushMsg = root.findViewById(R.id.call_mode_msg_push);
    }

    private void updateModes() {
        lsiBell.setRightImage(isBellOpen ? 1 : 0);
        lsiCapture.setRightImage(isCaptureOpen ? 1 : 0);
        lsiPushMsg.setRightImage(isPushMsgOpen ? 1 : 0);
        lsiRecord.setRightImage(isRecordOpen ? 1 : 0);
    }

    public void updateBellSwitch(boolean isOpen) {
        this.isBellOpen = isOpen;
    }

    public void updateCaptureSwitch(boolean isOpen) {
        this.isCaptureOpen = isOpen;
    }

    public void updatePushMsgSwitch(boolean isOpen) {
        this.isPushMsgOpen = isOpen;
    }

    public void updateRecordSwitch(boolean isOpen) {
        this.isRecordOpen = isOpen;
    }

    /**
     * Rebuilds the flags by looking for each localized action name, using the same names
     * CallListAdapter joins into its tip. All four flags are cleared first, so a null or empty
     * mode turns every action off.
     */
    public void updateCallMode(String mode) {
        isBellOpen = isCaptureOpen = isRecordOpen = isPushMsgOpen = false;
        if (!StringUtils.isStringNULL(mode)) {
            if (mode.contains(FunSDK.TS("Bell"))) {
                isBellOpen = true;
            }
            if (mode.contains(FunSDK.TS("Capture"))) {
                isCaptureOpen = true;
            }
            if (mode.contains(FunSDK.TS("Alarm_message_push"))) {
                isPushMsgOpen = true;
            }
            if (mode.contains(FunSDK.TS("Records"))) {
                isRecordOpen = true;
            }
        }
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
        // Before MyOnCreate the name is only stored, and initView applies it later.
        if (root != null) {
            XTitleBar title = root.findViewById(R.id.dev_set_title);
            if (title != null) {
                title.setTitleText(titleName);
            }
        }
    }
}
