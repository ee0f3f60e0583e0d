/*
 * Shows a page of four image buttons that each open another screen: product verification, two web
 * pages in ShortVideoActivity, or the community screen. A tap records the chosen button in
 * mFunSelectedId and checks the network, and only then goes through onTurnToFunction. The fragment
 * registers with FunSDK when its view is built and unregisters in onDestroyView. Its result
 * callback only reports negative codes as errors.
 */
package com.sydevia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.mobile.base.ErrorManager;
import com.xm.csee.R;
import com.sydevia.activity.MFCommunityActivity;
import com.sydevia.activity.ShortVideoActivity;
import com.sydevia.activity.VerifiProductActivity;
import com.sydevia.utils.CheckNetWork;

/**
 * Other 页面
 */
public class OtherFragment extends BaseFragment implements IFunSDKResult,
        View.OnClickListener {
    /**
     * Root view inflated in MyOnCreate. The control lookups search inside it, so they must run
     * after inflation.
     */
    private View mLayout;
    /**
     * 当前Fragment所属Activity
     */
    private Activity mActivity;
    /**
     * FunSDK注册ID，当前选中的功能
     */
    private int mUserId, mFunSelectedId;
    /**
     * 控件
     */
    private ImageView zpyzIv, xmMallIv, maiFenIv, xmWebIv;

    /**
     * 获取当前Fragment所属Activity对象
     */
    @Override
    public void onAttach(Activity activity) {
        // Kept for the network check and the toast in onClick.
        mActivity = activity; // get parent activity
        super.onAttach(activity);
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_other, container, false);

        // Order matters: the views must be looked up before initLayout sets listeners on them, or
        // those calls would hit null fields.
        findViewById();
        initLayout();
        initData();
        return mLayout;
    }

    /**
     * 控件查找关联
     */
    private void findViewById() {
        zpyzIv = (ImageView) mLayout.findViewById(R.id.fragment_other_zpyz_iv);
        maiFenIv = (ImageView) mLayout.findViewById(R.id.fragment_other_mf_iv);
        xmMallIv = (ImageView) mLayout.findViewById(R.id.fragment_other_xmmall_iv);
        xmWebIv = (ImageView) mLayout.findViewById(R.id.fragment_other_xmweb_iv);
    }

    /**
     * 控件初始化，设置点击监听
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initLayout() {
        zpyzIv.setOnClickListener(this);
        maiFenIv.setOnClickListener(this);
        xmMallIv.setOnClickListener(this);
        xmWebIv.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The returned id is needed later by UnRegUser and by ErrorManager when errors are shown.
        mUserId = FunSDK.RegUser(this);
    }

    @Override
    public void onDestroyView() {
        // Paired with RegUser in MyOnCreate, so each view creation registers once and is released
        // once.
        FunSDK.UnRegUser(mUserId);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // All four buttons share one case. The stored id picks the target later in
        // onTurnToFunction.
        switch (v.getId()) {
            case R.id.fragment_other_zpyz_iv:
            case R.id.fragment_other_xmmall_iv:
            case R.id.fragment_other_xmweb_iv:
            case R.id.fragment_other_mf_iv:
                mFunSelectedId = v.getId();
                // A result of 0 from NetWorkUseful shows a message and opens nothing.
                if (0 == CheckNetWork.NetWorkUseful(mActivity)) {
                    Toast.makeText(mActivity, FunSDK.TS("network_disabled"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    onTurnToFunction();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 打开当前选中的功能页面
     */
    public void onTurnToFunction() {

        // Every branch starts its screen with a slide-from-bottom transition. The two web targets
        // share ShortVideoActivity and differ only in their opentype and url extras. An unknown id
        // does nothing.
        switch (mFunSelectedId) {
            // 真品验证
            case R.id.fragment_other_zpyz_iv:
                Intent verifyIntent = new Intent(getActivity(),
                        VerifiProductActivity.class);
                startActivity(verifyIntent);
                getActivity().overridePendingTransition(R.anim.push_bottom_in,
                        R.anim.turn_clear_anim);
                break;

            // 商城
            case R.id.fragment_other_xmmall_iv:
                Intent xmmallIt = new Intent(getActivity(),
                        ShortVideoActivity.class);
                xmmallIt.putExtra("opentype", 2);
                xmmallIt.putExtra("url", "http://m.shop.example");
                startActivity(xmmallIt);
                getActivity().overridePendingTransition(R.anim.push_bottom_in,
                        R.anim.turn_clear_anim);
                break;

            // 官网
            case R.id.fragment_other_xmweb_iv:
                Intent xmwebIt = new Intent(getActivity(),
                        ShortVideoActivity.class);
                xmwebIt.putExtra("opentype", 3);
                xmwebIt.putExtra("url", "http://www.company.example");
                startActivity(xmwebIt);
                getActivity().overridePendingTransition(R.anim.push_bottom_in,
                        R.anim.turn_clear_anim);
                break;

            // 社区
            case R.id.fragment_other_mf_iv:
                Intent mfIt = new Intent(getActivity(),
                        MFCommunityActivity.class);
                mfIt.putExtra("opentype", 1);
                startActivity(mfIt);
                getActivity().overridePendingTransition(R.anim.push_bottom_in,
                        R.anim.turn_clear_anim);
                break;

            default:
                break;
        }
    }

    /**
     * 事件回调
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {

        // Negative codes are shown through ErrorManager, and every result returns 0.
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(mUserId, msg.arg1, ex.str, false);
            return 0;
        }
        return 0;
    }
}
