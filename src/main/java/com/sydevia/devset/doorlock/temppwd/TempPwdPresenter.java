/*
 * Loads door-lock info through the shared DoorLockRepository and caches the returned list; only
 * the first lock and its first temporary password are used. saveConfig depends on an earlier
 * successful getConfig, because the lock id comes from that cache; without it the view gets a
 * Save_Failed error. Each request turns the view's loading indicator on before the call and off in
 * both callbacks. onDestroy hands teardown to the repository.
 */
package com.sydevia.devset.doorlock.temppwd;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.devset.doorlock.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TempPwdPresenter implements TempPwdContract.Presenter {
    private TempPwdContract.View view;
    private Context context;
    private DoorLockRepository repository;
    /**
     * Filled by getConfig; saveConfig reads element 0's DoorLockID and replaces its TempPasswd
     * list on success.
     */
    private List<DoorLockBean> doorLockBeans;

    public TempPwdPresenter(Context context, TempPwdContract.View view) {
        this.view = view;
        this.context = context;
        repository = DoorLockRepository.getInstance();
    }

    @Override
    public void getConfig(final String devId, int chn) {
        view.showLoading(true,null);
        repository.getDoorLockInfo(devId, new IDRCallback<List<DoorLockBean>>() {
            @Override
            public void onSuccess(@Nullable List<DoorLockBean> doorLockBeans) {
                // A null or empty list throws here, so the checks below only matter for the
                // TempPasswd list.
                if(doorLockBeans==null||doorLockBeans.size()==0){
                    throw new RuntimeException("没有获取到门锁信息，说明该设备上无门锁，肯定不会进入该界面,检查代码错误");
                }
                TempPwdPresenter.this.doorLockBeans = doorLockBeans;
                view.dismissLoading();
                // A missing or empty TempPasswd list passes null, which makes the view generate a
                // default one-hour password.
                if (doorLockBeans == null || doorLockBeans.size() < 1 || doorLockBeans.get(0).TempPasswd == null
                        || doorLockBeans.get(0).TempPasswd.isEmpty())
                    view.onUpdateData(null);
                else {
                    view.onUpdateData(doorLockBeans.get(0).TempPasswd.get(0));
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                view.dismissLoading();
                view.onFailed(msg,ex,extraStr);
            }
        });
    }

    @Override
    public void saveConfig(String devId, int chn, DoorLockBean.TempPasswdBean tempPasswd) {
        // Malformed time strings throw before any request is sent.
        if(!TimeUtil.checkTimeFormat(tempPasswd.StartTime) || !TimeUtil.checkTimeFormat(tempPasswd.EndTime)){
            throw new RuntimeException("时间字符串= "+tempPasswd.StartTime+";"+tempPasswd.EndTime+"；格式不是1970-01-01 00:00:00" );
        }

        if(doorLockBeans==null) {
            view.onFailed(null,null,FunSDK.TS("Save_Failed"));
            return;
        }

        view.showLoading(true,FunSDK.TS("Saving"));
        // Sent as a one-element list; on success that same list becomes the cached lock's
        // TempPasswd.
        final List<DoorLockBean.TempPasswdBean> tempPsds = new ArrayList<>();
        tempPsds.add(tempPasswd);
        repository.setTempPassword(devId, doorLockBeans.get(0).DoorLockID, tempPsds, new IDRCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object o) {
                doorLockBeans.get(0).TempPasswd = tempPsds;
                view.dismissLoading();
                view.onSaveSuccess();
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                view.dismissLoading();
                // One specific error code gets a dedicated toast; every other failure goes to the
                // view's generic handler.
                if(msg!=null&&msg.arg1==-10000){
                    Toast.makeText(context,FunSDK.TS("Temp_Password_Config_Failed"),Toast.LENGTH_LONG).show();
                }else {
                    view.onFailed(msg, ex, extraStr);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }
}
