/*
 * Abstract base for device-setting panels that build their own view and talk to a device through
 * FunSDK. onAttach stores the context, creates a HandleConfigData parser and registers this object
 * with FunSDK to get a user id. Subclasses then build mView in onCreateView, and showView adds it
 * to a caller's container. FunSDK replies arrive in OnFunSDKResult, where a failure closes the
 * wait dialog that sendData opens. The user id is released in onActivityDestroyed.
 */
package com.sydevia.componentview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;

public abstract class BaseView implements Application.ActivityLifecycleCallbacks, IFunSDKResult {
    /**
     * Root of the panel. It is null until a subclass's onCreateView sets it, so showView and
     * InitSpinnerText must run after that.
     */
    protected View mView;
    protected Context mContext;
    /**
     * Subclasses set this when the user touches a spinner, so selection callbacks can tell a
     * user's pick from a programmatic setSelection call.
     */
    protected boolean SpinnerIsTouched = false;
    protected String devId;
    protected boolean isSuccess ;
    protected StateChangeListener mStateChangeListener;
    /**
     * Handle returned by FunSDK.RegUser in onAttach. Every FunSDK request a subclass makes passes
     * it, so that replies come back to OnFunSDKResult.
     */
    protected int mUserId;
    protected HandleConfigData mConfigData;
    protected TimeSettingListener mTimeSettingListener;

    //Activity ，Fragment 调用Attach关联Activity
    public void onAttach(Context context) {
        this.mContext = context;
        mConfigData = new HandleConfigData();
        // Registration must come before any FunSDK request, because requests are addressed by this
        // id; onActivityDestroyed undoes it.
        mUserId = FunSDK.RegUser(this);
    }


    //Activity ，Fragment 调用onCreate创建视图
    public abstract View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container);

    //展现视图，Activity ，Fragment 通过ViewGroup addview显示
    public void showView(ViewGroup Container, ViewGroup.LayoutParams params) {
        if (Container == null) {
            throw new RuntimeException("Container not be null");
        }
        // A null params falls back to filling the container in both directions.
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        Container.addView(mView, params);
    }

    /**
     * The base version only opens the wait dialog. Subclasses override it to also send the data,
     * and the dialog is closed from OnFunSDKResult.
     */
    protected void sendData() {
        if (mStateChangeListener != null) {
            mStateChangeListener.showWaitDialog();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("zyy------","FunSDK.UnRegUser :" + mUserId);
        FunSDK.UnRegUser(this.mUserId);
    }

    public void setTimeSettingListener(TimeSettingListener mTimeSettingListener) {
        this.mTimeSettingListener = mTimeSettingListener;
    }

    /**
     * Fills the spinner with the given labels and stores in its tag the value for each position.
     * With null values the tag becomes 0..n-1, so three labels give {0,1,2}. It needs mContext and
     * mView set first and always returns 0.
     */
    public int InitSpinnerText(int id, String[] txt_array, int[] values) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_spinner_item, txt_array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sp = (Spinner) mView.findViewById(id);
        sp.setAdapter(adapter);
        if (values == null) {
            values = new int[txt_array.length];
            for (int i = 0; i < txt_array.length; ++i) {
                values[i] = i;
            }
        }
        sp.setTag(values);
        return 0;
    }


    public abstract int getDeviceType();


    public void setStateChangeListener(StateChangeListener  mStateChangeListener){
        this.mStateChangeListener = mStateChangeListener;
    }


    public abstract boolean setTime(int hour, int min, boolean isStartTime);

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 marks a failed request. The wait dialog is closed and the toast depends
        // on which request failed; other message codes get no toast.
        if (msg.arg1 < 0) {
            if (mStateChangeListener != null) {
                mStateChangeListener.dismissDialog();
            }
            if (msg.what == 5129 ){//设置的回调

                Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();

            }else  if (msg.what == 5128 ) {//获取信息的回调

                Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();

            }

        }
        return 0;
    }


}
