/*
 * Debug screen that lists the entries of the app's log.txt and exposes push settings. MyOnCreate
 * reads the file, groups its lines into entries and shows them in a ListView; buttons clear the
 * file and list, or jump to the first or last row. A switch stores whether a secondary push
 * service is enabled under a settings key chosen by the device's ROM type, then prompts the user
 * and posts an event. A label names the push mode recorded in DataCenter, and the title bar's
 * right icon opens the logging settings screen.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoggingActivity extends BaseActivity {

    private long titleclick;
    private int titleClickCount;

    private ImageView back;
    private RelativeLayout title;
    /**
     * Backing list for mAdapter; each row is a whole multi-line entry, not a single line.
     */
    List<String> mDatas = new ArrayList<String>();
    /**
     * Stays null when log.txt is missing, since no adapter is set then.
     */
    ArrayAdapter mAdapter = null;
    private ListView mContent;

    private ListSelectItem huaweiPushSwitch;
    private BaseAdapter contentAdapter;
    private TextView pushTypeTv;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        Log.e(TAG, "LoggingActivity MyOnCreate");
        setContentView(R.layout.activity_logging);
        mContent = (ListView) findViewById(R.id.listLog);
        huaweiPushSwitch = (ListSelectItem) findViewById(R.id.huaweipush);
        pushTypeTv = (TextView) findViewById(R.id.pushType);
        findViewById(R.id.tv_logging_clear).setOnClickListener(this);
        findViewById(R.id.tv_Head).setOnClickListener(this);
        findViewById(R.id.tv_End).setOnClickListener(this);
        String StrReadString = "";
        String StrTmp = "";
        File fr = new File(MyApplication.PATH_LOGO + "/log.txt");
        if (fr.exists()) {
            InputStream instream = null;
            try {
                instream = new FileInputStream(fr);
                // The file is decoded as GBK, not the platform default charset.
                InputStreamReader inputStreamReader = new InputStreamReader(instream, "gbk");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                // Entries start with ">>"; newest entry goes first
                while ((StrTmp = reader.readLine()) != null) {
                    // A ">>" line closes the entry built so far and starts a new one, while other
                    // lines are appended; e.g. lines ">>a", "x", ">>b" yield row ">>b" first, then
                    // row ">>a" plus "x".
                    if (StrTmp.startsWith(">>")) {
                        if (StrReadString.length() > 0) {
                            mDatas.add(0, StrReadString);
                        }
                        StrReadString = StrTmp + "\n";
                    } else {
                        // Lines before the first ">>" line become part of the first entry.
                        StrReadString += StrTmp + "\n";
                    }
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            // The last entry is only added here, after the loop, because no later ">>" line closes
            // it.
            if (StrReadString.length() > 0) {
                mDatas.add(0, StrReadString);
            }

            mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mDatas);
            mContent.setAdapter(mAdapter);
            // Scrolls to the last row, which holds the first entry in the file.
            mContent.smoothScrollToPosition(mContent.getCount() - 1);
        }

        XTitleBar mTitle = (XTitleBar) findViewById(R.id.log_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                startActivity(new Intent(LoggingActivity.this, LoggingSettingActivity.class));
            }
        });

        OSUtils.ROM_TYPE romType = OSUtils.getRomType();
        boolean isSupportOtherPush;
        // The same ROM test picks the key in the click handler below, so read and write use one
        // key; both keys default to enabled.
        if (romType != OSUtils.ROM_TYPE.EMUI) {
            huaweiPushSwitch.setTitle("信鸽推送");
            isSupportOtherPush = SPUtil.getInstance(this).getSettingParam("is_support_xg_push", true);
        } else {
            isSupportOtherPush = SPUtil.getInstance(this).getSettingParam("is_support_huawei_push", true);
        }
        // Right image value 1 shows the switch as on and 0 as off.
        huaweiPushSwitch.setRightImage(isSupportOtherPush ? 1 : 0);
        huaweiPushSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem parent, View v) {
                boolean isSupportOtherPush = true;
                // The right value after the click is read as the new state: 1 enables, any other
                // value disables.
                if (huaweiPushSwitch.getRightValue() != 1) {
                    isSupportOtherPush = false;
                }
                if (romType != OSUtils.ROM_TYPE.EMUI) {
                    SPUtil.getInstance(LoggingActivity.this).setSettingParam("is_support_xg_push", isSupportOtherPush);
                } else {
                    SPUtil.getInstance(LoggingActivity.this).setSettingParam("is_support_huawei_push", isSupportOtherPush);
                }
                // The change is saved immediately; the dialog's confirm button posts a
                // MessageEvent with code 3 on the default EventBus.
                XMPromptDlg.onShow(LoggingActivity.this, "需要重新登录账号才能生效!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new MessageEvent(3));
                    }
                });
            }
        });
        // Push type values 1 to 4 each have a label; any other value leaves the text from the
        // layout.
        if (DataCenter.Instance().mPushType == 1) {
            pushTypeTv.setText("星云推送");
        } else if (DataCenter.Instance().mPushType == 3) {
            pushTypeTv.setText("华为推送和星云推送");
        } else if (DataCenter.Instance().mPushType == 2) {
            pushTypeTv.setText("Google推送和星云推送");
        } else if (DataCenter.Instance().mPushType == 4) {
            pushTypeTv.setText("信鸽推送和星云推送");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.tv_logging_clear:
                File file = new File(MyApplication.PATH_LOGO + "/log.txt");
                if (file.exists()) {
                    // Deletes the log on disk as well as the rows shown.
                    file.delete();
                }
                mDatas.clear();
                // mAdapter is null when no log file existed at start, because the list then never got
                // an adapter.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_Head:
                // Row 0 holds the last entry in the file, and row count minus one the first.
                mContent.setSelection(0);
                break;
            case R.id.tv_End:
                mContent.setSelection(mContent.getCount() - 1);
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

}
