/*
 * An intro screen for binding an account, with two choices. The register link starts
 * RegisterAccountActivity. The bind button asks the host BindOtherAccount activity to switch to
 * the binding form through jumpToBindAccount. The register link's text is the translated
 * "Register_Directly" string. The part after its first '?' is coloured and underlined so it reads
 * as the clickable link.
 */
package com.sydevia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;
import com.sydevia.activity.BindOtherAccount;
import com.sydevia.activity.RegisterAccountActivity;

public class BindOtherAccountTipFragment extends Fragment implements View.OnClickListener {

    private TextView mRegister;

    public BindOtherAccountTipFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.activity_bind_account_tip, null);
        mRegister = (TextView) mView.findViewById(R.id.bind_account_register);
        mRegister.setOnClickListener(this);
        mView.findViewById(R.id.bind_account).setOnClickListener(this);
        BaseActivity.InitItemLaguage((ViewGroup)mView);

        SpannableStringBuilder stringBuilder =new SpannableStringBuilder();
        stringBuilder.append(FunSDK.TS("Register_Directly"));
        // Example: for "No account?Register", tipStart is 10, so the spans cover index 11 to the
        // end, which is "Register". With no '?', indexOf gives -1 and the whole string is styled
        // from index 0.
        int tipStart = stringBuilder.toString().indexOf('?');

        ForegroundColorSpan greenSpan_Build = new ForegroundColorSpan(Color.parseColor("#13b5b1"));
        // SPAN_EXCLUSIVE_INCLUSIVE lets the span grow over any text appended at the end. Both
        // spans share the same range, so colour and underline always match.
        stringBuilder.setSpan(greenSpan_Build, tipStart + 1, stringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //下划线
        UnderlineSpan underlineSpan = new UnderlineSpan();
        stringBuilder.setSpan(underlineSpan, tipStart + 1, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mRegister.setText(stringBuilder);

        return mView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_account_register:// 注册
                Intent intent = new Intent(getActivity(), RegisterAccountActivity.class);
                // The result comes back through this fragment's onActivityResult, which only calls
                // super; neither request code 1001 nor the result is checked.
                startActivityForResult(intent,1001 );
                break;
            // The host activity must be a BindOtherAccount or the cast on the next line throws.
            case R.id.bind_account://"去绑定"
                ((BindOtherAccount) getActivity()).jumpToBindAccount();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
