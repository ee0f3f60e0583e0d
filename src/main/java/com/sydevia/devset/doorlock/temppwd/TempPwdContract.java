/*
 * Contract between the temporary-password screen and its presenter. The presenter loads and saves
 * a TempPasswdBean for a device and channel. The view receives the loaded bean, or null when none
 * exists, and a save-success notice.
 */
package com.sydevia.devset.doorlock.temppwd;

import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.sydevia.devset.IDR.IDRBaseContract;

public class TempPwdContract {
    public interface View extends IDRBaseContract.BaseView<Presenter>{
        void onUpdateData(DoorLockBean.TempPasswdBean tempPasswd);

        void onSaveSuccess();
    }

    public interface Presenter extends IDRBaseContract.BasePresenter{
        void getConfig(String devId,int chn);

        void saveConfig(String devId,int chn,DoorLockBean.TempPasswdBean tempPasswd);
    }
}
