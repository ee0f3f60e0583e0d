/*
 * Bottom control strip of the monitor screen: a two-page ViewPager with door lock actions (unlock,
 * temporary password) on the first page and general monitor controls (view, talk, snapshot) on the
 * second. The host creates it with newInstance and passes the device and lock ids through update;
 * both are kept in the saved state. The general buttons are wired to the host activity, while the
 * lock buttons are handled here after a master-account check.
 */
package com.sydevia.devset.doorlock.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.mobile.base.BaseFragment;
import com.ui.controls.ButtonCheck;
import com.ui.controls.RippleButton;
import com.xm.csee.R;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.devset.doorlock.DoorlockUnlockDialog;
import com.sydevia.devset.doorlock.temppwd.TempPwdActivity;
import com.sydevia.widget.DotView;

import java.util.ArrayList;
import java.util.List;

public class DoorLockFragment extends BaseFragment implements View.OnClickListener {

    private View root;
    private ViewPager vp;
    private View generalView;
    private View doorLockView;
    private DotView dot;
    private ButtonCheck mBcView;
    private RippleButton mBcIntercom;
    private ButtonCheck mBcSnapshot;
    private ImageView mIvUnlock;
    private ImageView mIvTempPsd;

    /**
     * Set through newInstance and kept in the saved state, so a recreated fragment inflates the
     * same layout.
     */
    private boolean isSupportSDAndTalk = false;

    private String devId;
    private String doorlockId;
    private DoorlockUnlockDialog unlockDlg;

    /**
     * The flag is set directly on the field rather than in arguments, so it survives recreation
     * only through onSaveInstanceState.
     */
    public static DoorLockFragment newInstance(boolean isSupportSDAndTalk) {
        DoorLockFragment f = new DoorLockFragment();
        f.isSupportSDAndTalk = isSupportSDAndTalk;
        return f;
    }

    /**
     * Must be called before the lock buttons are used; with no devId, unlock does nothing.
     */
    public void update(String dev, String id) {
        devId = dev;
        doorlockId = id;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("devId", devId);
        outState.putString("doorlockId", doorlockId);
        outState.putBoolean("isSupportSDAndTalk", isSupportSDAndTalk);
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // State is restored before inflation so initView picks the same bottom layout as before
        // recreation.
        if (savedInstanceState != null) {
            devId = savedInstanceState.getString("devId");
            doorlockId = savedInstanceState.getString("doorlockId");
            isSupportSDAndTalk = savedInstanceState.getBoolean("isSupportSDAndTalk", isSupportSDAndTalk);
        }

        root = inflater.inflate(R.layout.doorlock_menu_fra, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View v) {
        vp = (ViewPager) v.findViewById(R.id.vp);
        dot = (DotView) v.findViewById(R.id.dot);

        // With the flag set, a door-lock-specific bottom layout is used for the general page
        // instead of the plain monitor one.
        if (isSupportSDAndTalk) {
            generalView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.item_doorlock_monitor_bottom_view, (ViewGroup) v, false);
        } else {
            generalView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.item_monitor_bottom_view, (ViewGroup) v, false);
        }

        doorLockView = LayoutInflater.from(mActivity)
                .inflate(R.layout.item_monitor_bottom_doorlock, (ViewGroup) v, false);

        BaseActivity.InitItemLaguage((ViewGroup) generalView);
        BaseActivity.InitItemLaguage((ViewGroup) doorLockView);

        mBcView = (ButtonCheck) generalView.findViewById(R.id.monitor_view);
        mBcIntercom = (RippleButton) generalView.findViewById(R.id.monitor_talk);
        mBcSnapshot = (ButtonCheck) generalView.findViewById(R.id.monitor_snapshot);

        mIvUnlock = (ImageView) doorLockView.findViewById(R.id.dl_unlock);
        mIvTempPsd = (ImageView) doorLockView.findViewById(R.id.dl_temp_psd);

        // The view and snapshot buttons get handlers only if the host implements the listener;
        // otherwise they are left without any.
        if (mActivity instanceof ButtonCheck.OnButtonClickListener) {
            mBcView.setOnButtonClick((ButtonCheck.OnButtonClickListener) mActivity);
            mBcSnapshot.setOnButtonClick((ButtonCheck.OnButtonClickListener) mActivity);
        }

        // Talk uses the host's touch listener only when hosted by MonitorActivity.
        if (mActivity instanceof MonitorActivity) {
            mBcIntercom.setOnTouchListener(((MonitorActivity) mActivity).mIntercomTouchLs);
        }

        mIvUnlock.setOnClickListener(this);
        mIvTempPsd.setOnClickListener(this);

        // The door lock page is added first, so it is the page shown first and the first dot.
        List<View> views = new ArrayList<>();
        views.add(doorLockView);
        views.add(generalView);
        vp.setAdapter(new SimpleViewPagerAdapter(views));
        dot.setupWithViewPager(vp);
    }

    @Override
    public void onClick(View v) {
        // Only the master account may unlock or manage temporary passwords
        boolean isMasterAccount = FunSDK.SysDevIsMasterAccount(devId) == 1;
        if (!isMasterAccount) {
            Toast.makeText(mActivity, FunSDK.TS("Is_Not_Master_Account_Can_Not_Execute"),
                    Toast.LENGTH_LONG).show();
            return;
        }
        switch (v.getId()) {
            case R.id.dl_unlock:
                unlock();
                break;
            case R.id.dl_temp_psd:
                startActivity(new Intent(mActivity, TempPwdActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * One dialog is created lazily and reused on later taps; it receives the ids right after it is
     * shown.
     */
    private void unlock() {
        if (TextUtils.isEmpty(devId)) return;
        if (unlockDlg == null) unlockDlg = new DoorlockUnlockDialog();
        unlockDlg.show(getFragmentManager(), "unlock");
        unlockDlg.update(devId, doorlockId);
    }

    // 最简单的适配，不需要分页加载什么
    public class SimpleViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public SimpleViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only removed from the container and stays in the list, so the same
            // instance is added again when the page comes back.
            container.removeView(views.get(position));
        }
    }
}
