/*
 * Base fragment whose onCreateView takes the view built by the subclass in MyOnCreate, applies the
 * language strings to its root layout, and makes the view consume every touch. onAttach keeps the
 * host activity and records the display size in pixels for subclasses. GetRootLayout prefers the
 * view with id layoutRoot and otherwise climbs from the activity's focused view to its topmost
 * parent. isFragmentDestroy tells callbacks whether the host activity is gone or the fragment is
 * detached.
 */
package com.mobile.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.xm.csee.R;

/**
 * Fragment基类
 *  <p> 1.自动将根布局的事件拦截，防止事件穿透
 *  <p> 2.自动设定语言值
 *  <p> 3.获取屏幕分辨率
 */
public abstract class BaseFragment extends Fragment implements IBaseFragment, View.OnTouchListener {

    protected int mScreenWidth;
    protected int mScreenHeight;

    protected Activity mActivity;

    protected View mLayout;

    /**
     * OnView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLayout = MyOnCreate(inflater, container, savedInstanceState);

        // Language setup runs on the resolved root, which may be outside mLayout when layoutRoot
        // is missing.
        BaseActivity.InitItemLaguage(GetRootLayout(mLayout));

        // Consuming touches on the root keeps taps from reaching views underneath this fragment.
        mLayout.setOnTouchListener(this);

        return mLayout;
    }

    /**
     * 获取根布局
     * */
    protected ViewGroup GetRootLayout(View base) {
        int mainLayout = R.id.layoutRoot;
        ViewGroup m_PageLayout = (ViewGroup) base.findViewById(mainLayout);
        // Needs mActivity, so this path only works after onAttach; with no focused view it returns
        // null.
        if (m_PageLayout == null) {
            // find it from top parent
            View focus = mActivity.getCurrentFocus();
            if (focus != null) {
                ViewParent v = focus.getParent();
                if (v != null) {
                    m_PageLayout = (ViewGroup) v;
                    // Walks up until getParent returns null, so the result is the outermost
                    // parent, cast to ViewGroup.
                    while ((v = v.getParent()) != null) {
                        m_PageLayout = (ViewGroup) v;
                    }
                } else {
                    m_PageLayout = (ViewGroup) focus;
                }
            }
        }
        return m_PageLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, which GetRootLayout relies on for its fallback.
        mActivity = activity;

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm != null) {
            mScreenWidth = dm.widthPixels;// portrait width
            mScreenHeight = dm.heightPixels;// portrait
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


    /**
     * 判断Fragment是否销毁
     * */
    protected boolean isFragmentDestroy(){
       // isDestroyed exists only from API 17, so older systems rely on isDetached alone.
       return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
               && getActivity() != null
               && getActivity().isDestroyed())
              || isDetached();
    }
}
