/*
 * A settings page for one scene type, pass or no-disturb, picked by the "type" argument; the type
 * chooses the title text. It holds the valid and invalid time strings and a modified flag. The
 * hosting activity calls onBackPressed, which shows a save prompt while the flag is set and pops
 * this fragment on confirm. updateTimes fills both time rows from time arrays and clears the flag.
 */
package com.sydevia.devset.doorlock.scenemode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.doorlock.TimeUtil;
import com.sydevia.dialog.XMPromptDlg;

public class SceneFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Values stored under the "type" argument; initView maps them to title strings.
     */
    public static final int TYPE_PASS = 0;
    public static final int TYPE_NO_DISTURB = 1;
    private View root;

    private ListSelectItem lsiValidTime;
    private ListSelectItem lsiInvalidTime;

    private int type;
    private String validTime;
    private String invalidTime;

    /**
     * While true, Back shows a save prompt instead of leaving; onCreate and updateTimes both reset
     * it to false.
     */
    private boolean hasModified = false;

    /**
     * The type travels in the argument Bundle, which the system keeps when it recreates the
     * fragment, so it survives restore.
     */
    public static SceneFragment newInstance(int type) {
        SceneFragment f = new SceneFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built by newInstance; without arguments getArguments
        // returns null.
        type = getArguments().getInt("type");
        hasModified = false;
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.doorlock_scene_fra, container, false);
        initView(root);
        return root;
    }

    private void initView(View v) {
        XTitleBar title = (XTitleBar) v.findViewById(R.id.dev_set_title);
        switch (type){
            case TYPE_PASS:
                title.setTitleText(FunSDK.TS("Channel_Mode"));
                break;
            case TYPE_NO_DISTURB:
                title.setTitleText(FunSDK.TS("Scene_Ignore_Mode"));
                break;
            // Any other type keeps the layout's default title.
            default:
                break;
        }

        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // Routes through the activity so the same modified-check applies as for the
                // hardware Back key.
                mActivity.onBackPressed();
            }
        });

        title.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        lsiValidTime = (ListSelectItem) v.findViewById(R.id.valid_time);
        lsiInvalidTime = (ListSelectItem) v.findViewById(R.id.invalid_time);

        lsiValidTime.setOnClickListener(this);
        lsiInvalidTime.setOnClickListener(this);

        lsiValidTime.setOnRightClick(rightClickLs);
        lsiInvalidTime.setOnRightClick(rightClickLs);
    }

    private ListSelectItem.OnRightImageClickListener rightClickLs = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem parent, View v) {
            parent.performClick();
        }
    };

    /**
     * Returns true when it consumed the back press. Confirming the dialog pops this fragment from
     * the back stack immediately.
     */
    public boolean onBackPressed() {
        if (hasModified) {
            XMPromptDlg.onShow(mActivity, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击了确定
                    getFragmentManager().popBackStackImmediate();
                }
            }, null);
            return true;
        }
        return false;
    }

    private void saveConfig() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Both arrays are read with hour at index 3 and minute at index 4, the same layout
     * TempPwdActivity passes to its picker. For example {2018,1,1,9,5} shows "9:5" with no zero
     * padding. The view must already exist, since the rows are written here.
     */
    public void updateTimes(int[] validTime,int[] invalidTime){
        this.validTime = TimeUtil.timeArray2str(true, validTime);
        this.invalidTime = TimeUtil.timeArray2str(true,invalidTime);
        hasModified = false;

        lsiValidTime.setRightText(validTime[3]+":"+validTime[4]);
        lsiInvalidTime.setRightText(invalidTime[3]+":"+invalidTime[4]);
    }
}
