/*
 * Lets the user turn the four reservation call modes (bell, capture, message push, record) on or
 * off and hands the result back to the host activity. The update*Switch setters only store flags;
 * MyOnCreate copies them onto the switches through updateModes. A setter therefore has to be
 * called before the view is built for its value to show. Confirming reports each switch as on when
 * its right value is 1.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * 预约来电模式页
 */
public class CallModeFragment extends BaseFragment {

    /**
     * Initial switch states, applied once when the view is created.
     */
    private boolean isBellOpen;
    private boolean isCaptureOpen;
    private boolean isPushMsgOpen;
    private boolean isRecordOpen;

    private ListSelectItem lsiBell;
    private ListSelectItem lsiCapture;
    private ListSelectItem lsiRecord;
    private ListSelectItem lsiPushMsg;

    private View root;

    public static CallModeFragment newInstance() {
        return new CallModeFragment();
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.idr_call_mode_set_fra, container, false);
        initView();
        updateModes();

        return root;
    }

    private void initView() {
        XTitleBar tbBar = root.findViewById(R.id.dev_set_title);
        tbBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                getFragmentManager().popBackStack();
            }
        });
        tbBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // If the host does not implement OnCallReservationListener, confirming does
                // nothing and the page stays open.
                if (mActivity instanceof OnCallReservationListener) {
                    ((OnCallReservationListener) mActivity)
                            .onUpdateModes(lsiBell.getRightValue() == 1,
                                    lsiCapture.getRightValue() == 1,
                                    lsiPushMsg.getRightValue() == 1,
                                    lsiRecord.getRightValue() == 1);
                    getFragmentManager().popBackStack();
                }
            }
        });

        lsiBell = root.findViewById(R.id.call_mode_bell);
        lsiCapture = root.findViewById(R.id.call_mode_capture);
        lsiRecord = root.findViewById(R.id.call_mode_record);
        lsiPushMsg = root.findViewById(R.id.call_mode_msg_push);
    }

    private void updateModes() {
        // Writes 1 for on and 0 for off, the same encoding the confirm handler reads back.
        lsiBell.setRightImage(isBellOpen ? 1 : 0);
        lsiCapture.setRightImage(isCaptureOpen ? 1 : 0);
        lsiPushMsg.setRightImage(isPushMsgOpen ? 1 : 0);
        lsiRecord.setRightImage(isRecordOpen ? 1 : 0);
    }

    public void updateBellSwitch(boolean isOpen) {
        isBellOpen = isOpen;
    }

    public void updateCaptureSwitch(boolean isOpen) {
        isCaptureOpen = isOpen;
    }

    public void updatePushMsgSwitch(boolean isOpen) {
        isPushMsgOpen = isOpen;
    }

    public void updateRecordSwitch(boolean isOpen) {
        isRecordOpen = isOpen;
    }
}
