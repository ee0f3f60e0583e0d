package com.sydevia.devset.doorlock.notice.reservation;

import com.lib.sdk.bean.ReserveWakeUp;

import java.util.List;

/**
 * The door lock's reservation list uses the same rows as the door bell's: this is the IDR
 * reservation adapter under the door-lock package's name (OnItemListener, setDatas and
 * setListener are inherited).
 */
public class CallListAdapter extends com.sydevia.devset.IDR.reservation.CallListAdapter {

    public CallListAdapter(List<ReserveWakeUp.Parameter> datas) {
        super(datas);
    }
}
