/*
 * Presents a per-device action menu (messages, settings, arm or disarm, cloud storage, sharing,
 * delete, close) as a support dialog fragment and reports the chosen action, with the stored list
 * position, to an ItemOnClickListener. The arm state and alarm visibility are plain fields that
 * onCreateView reads once, so they must be set before the dialog is shown. The cloud state is
 * filled in asynchronously by initCloudState from a device ability query. changeCloudState applies
 * it at once if the view is attached, or later when onCreateView runs. Whether sharing is offered
 * comes from the app's manifest meta-data.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;
import com.sydevia.manager.SysAbilityManager;

import java.util.Map;

public class ListFunctionDialog extends DialogFragment implements View.OnClickListener {


    private ItemOnClickListener clickListener;


    public interface ItemOnClickListener {
        public void notifactionMessage(int position);//消息推送
        public void set(int position);//设置
        public void lookHome(int position);//一键布防
        public void cloud(int position);//云存储
        public void shareWithFamily(int position);//设备共享
        public void delete(int position);//删除设备
    }


    private Activity mActivity;
    /**
     * List index passed back with every callback; it stays 0 until setPosition is called.
     */
    private int position = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreateView and GetRootLayout need the activity for inflating, resources,
        // package info and the focused view.
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SimpleDialog);
    }

    View mLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_function_dialog, null);
        mLayout.findViewById(R.id.dev_delete).setOnClickListener(this);
        mLayout.findViewById(R.id.dev_look_home).setOnClickListener(this);
        mLayout.findViewById(R.id.dev_mess).setOnClickListener(this);
        mLayout.findViewById(R.id.dev_set).setOnClickListener(this);
        mLayout.findViewById(R.id.dev_cloud).setOnClickListener(this);
        try {
            // getBoolean returns false when the key is missing, so sharing is hidden unless the
            // manifest meta-data sets it to true.
            boolean Share_is_open = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("DEVICE_SHARE_ENABLE");
            if (!Share_is_open) {
                mLayout.findViewById(R.id.dev_share).setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the share item stays visible.
            e.printStackTrace();
        }
        mLayout.findViewById(R.id.dev_share).setOnClickListener(this);
        mLayout.findViewById(R.id.close).setOnClickListener(this);


        BaseActivity.InitItemLaguage(GetRootLayout(mLayout));


        // The layout's original colors are captured before any change, so the else branch below
        // can restore them.
        ColorStateList colorStateList = ((TextView) mLayout.findViewById(R.id.dev_look_home)).getTextColors();


        // True shows the Alarm_Disarming label in the theme color; false shows Alarm_Arming with
        // the layout's own colors.
        if (mAlarmState) {
            ((TextView) mLayout.findViewById(R.id.dev_look_home)).setText(FunSDK.TS("Alarm_Disarming"));
            ((TextView) mLayout.findViewById(R.id.dev_look_home)).setTextColor(mActivity.getResources().getColor(com.ui.libs.R.color.theme_color));
        } else {
            ((TextView) mLayout.findViewById(R.id.dev_look_home)).setText(FunSDK.TS("Alarm_Arming"));
            ((TextView) mLayout.findViewById(R.id.dev_look_home)).setTextColor(colorStateList);
        }


        // The hide view is shown and hidden together with the alarm item.
        if (mIsShowAlarm) {
            ((TextView) mLayout.findViewById(R.id.dev_look_home)).setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.hide).setVisibility(View.VISIBLE);
        } else {
            ((TextView) mLayout.findViewById(R.id.dev_look_home)).setVisibility(View.GONE);
            mLayout.findViewById(R.id.hide).setVisibility(View.GONE);
        }


        // Applies a cloud state that arrived before the view existed; the initial -1 hides the
        // item.
        changeCloudState(mCloudState);
        return mLayout;
    }

    /**
     * Maps the state to the cloud item's look: -1 (query pending) and 0 hide the item and its
     * divider, while 1, 2 and 3 show them in the theme color, warning orange and menu text color.
     * Any other value leaves the views unchanged. It does nothing until the view exists and the
     * fragment is added, which is why onCreateView calls it again.
     */
    private void changeCloudState(int state) {
        if (mLayout != null && isAdded()) {
            TextView cloud = (TextView) mLayout.findViewById(R.id.dev_cloud);
            final View cloudLine = mLayout.findViewById(R.id.line_cloud);
            switch (state) {
                case -1:
                case 0:
                    cloud.setVisibility(View.GONE);
                    cloudLine.setVisibility(View.GONE);
                    break;
                case 1:
                    cloudLine.setVisibility(View.VISIBLE);
                    cloud.setVisibility(View.VISIBLE);
                    cloud.setTextColor(getResources().getColor(com.ui.libs.R.color.theme_color));
                    break;
                case 2:
                    cloudLine.setVisibility(View.VISIBLE);
                    cloud.setVisibility(View.VISIBLE);
                    cloud.setTextColor(getResources().getColor(R.color.warning_orange));
                    break;
                case 3:
                    cloudLine.setVisibility(View.VISIBLE);
                    cloud.setVisibility(View.VISIBLE);
                    cloud.setTextColor(getResources().getColor(R.color.menu_text_color));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    public void setOnItemOnClickListener(ItemOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // With no listener set, no item reacts, close included.
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.dev_share:
                    // Each action dismisses the menu first and then forwards the stored position.
                    dismiss();
                    clickListener.shareWithFamily(position);
                    break;
                case R.id.dev_mess:
                    dismiss();
                    clickListener.notifactionMessage(position);
                    break;
                case R.id.dev_set:
                    dismiss();
                    clickListener.set(position);
                    break;
                case R.id.dev_look_home:
                    dismiss();
                    clickListener.lookHome(position);
                    break;
                case R.id.dev_cloud:
                    dismiss();
                    clickListener.cloud(position);
                    break;
                case R.id.dev_delete:
                    dismiss();
                    // Delete asks for confirmation first; the listener's delete runs only from the
                    // prompt's click handler.
                    XMPromptDlg.onShow(mActivity, FunSDK.TS("Delete_dev_tip"), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    clickListener.delete(position);
                                }
                            }
                            , null, false);
                    break;
            }
        }

    }

    public void setPosition(int position) {
        this.position = position;
    }

    private boolean mAlarmState = false;
    private boolean mIsShowAlarm = true;

    public void setShowAlarmState(boolean isShow) {
        mIsShowAlarm = isShow;
    }

    public void setAlarmState(boolean isOpen) {
        mAlarmState = isOpen;
    }

    /**
     * Stays -1 until the ability query answers; see changeCloudState for what each value shows.
     */
    private int mCloudState = -1;

    public void initCloudState(String devId) {
        // Reset so a reused dialog does not show the previous device's cloud state while the new
        // query is pending.
        mCloudState = -1;
        SysAbilityManager.getInstance().isSupports(devId, true, new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {

            @Override
            public void onSupportResult(Map<String, Boolean> isSupports) {
                // A null result leaves the state at -1, so the cloud item stays hidden.
                if (isSupports == null) {
                    return;
                }
                boolean isCloudSupport = false;
                boolean isCloudEnable = false;
                boolean isCloudNormal = false;
                // Keys missing from the result count as false.
                if (isSupports.containsKey("xmc.service.support")) {
                    isCloudSupport = isSupports.get("xmc.service.support");
                }
                if (isSupports.containsKey("xmc.service.enable")) {
                    isCloudEnable = isSupports.get("xmc.service.enable");
                }
                if (isSupports.containsKey("xmc.service.normal")) {
                    isCloudNormal = isSupports.get("xmc.service.normal");
                }
                // The strongest flag wins: normal gives 1, otherwise enable gives 2, otherwise
                // support gives 3, otherwise 0. Example: support true, enable true and normal
                // false give 2, drawn in warning orange.
                if (isCloudNormal) {
                    mCloudState = 1;
                } else if (isCloudEnable) {
                    mCloudState = 2;
                } else if (isCloudSupport) {
                    mCloudState = 3;
                } else {
                    mCloudState = 0;
                }
                changeCloudState(mCloudState);
            }
        }, "xmc.service");
    }

    /**
     * Returns the view with id layoutRoot if the layout has one. Otherwise it walks up from the
     * currently focused view to its outermost parent, or uses the focused view itself if it has no
     * parent. It returns null when nothing is focused.
     */
    protected ViewGroup GetRootLayout(View base) {
        ViewGroup layout = (ViewGroup) base.findViewById(R.id.layoutRoot);
        if (layout == null) {
            // 当指定ID的根布局不存在时
            View v = mActivity.getCurrentFocus();
            if (v != null) {
                ViewParent vp = v.getParent();
                if (vp != null) {
                    layout = (ViewGroup) vp;

                    ViewParent p = vp.getParent();
                    while (p != null) {
                        layout = (ViewGroup) p;
                        p = p.getParent();
                    }
                } else {
                    layout = (ViewGroup) v;
                }
            }
        }
        return layout;
    }
}
