/*
 * Lets the user pick which account should become the device's master account. Once the base
 * activity reports its create step, the presenter loads the device's accounts and onUpdateContacts
 * builds the list. Row clicks toggle one selection and update the current-contact line, and the
 * save button asks the presenter to set the selected account as master, or finishes at once when
 * nothing is selected. hasModified tracks unsaved clicks so that going back asks before leaving.
 */
package com.sydevia.devset.IDR.Contacts;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.dialog.XMPromptDlg;

import java.util.List;

public class ContactsActivity extends MVPBaseActivity<ContactsContract.Presenter>
        implements ContactsContract.View {
    private BtnColorBK saveBtn;
    private ListSelectItem lsiCurrentContact;
    private RecyclerView contactsList;
    private ContactListAdapter adapter;

    private String userName;

    /**
     * Set by any row click, even one that clears the selection again, and cleared only on save
     * success.
     */
    private boolean hasModified = false;

    private ContactListAdapter.OnItemClickListener onContactClickLs = new ContactListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            if (adapter != null){
                hasModified = true;
                // clicking the selected item again clears the selection
                if (pos == adapter.getSelectedPosition()){
                    pos = -1;
                }
                adapter.setSelectedPosition(pos);
                if (pos != -1){
                    lsiCurrentContact.setTitle(adapter.getDatas().get(pos).username);
                }else{
                    // With no selection the line falls back to userName, which onUpdateContacts
                    // may have replaced with the current master's name.
                    lsiCurrentContact.setTitle(userName);
                }
            }
        }
    };

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_contacts_act);
        initView();
    }

    private void initView() {
        ((XTitleBar) findViewById(R.id.dev_set_title))
                .setLeftClick(new XTitleBar.OnLeftClickListener(){

                    @Override
                    public void onLeftclick() {
                        onBackPressed();
                    }
                });

        saveBtn = findViewById(R.id.modify_ok_btn);
        lsiCurrentContact = findViewById(R.id.current_contact);
        contactsList = findViewById(R.id.contacts_list);

        // login type 5: WeChat
        if( DataCenter.Instance().getLoginSType(this) == 5) {
            userName = SPUtil.getInstance(this).getSettingParam("user_sys_username_wechat", "");
        }else {
            // userName starts as the logged-in name from saved settings, or an empty string if
            // none is saved.
            userName = SPUtil.getInstance(this).getSettingParam("user_username", "");
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });
    }

    private void saveConfig(){
        if (adapter != null){
            // No selection means the master account stays as it is, so it is reported as saved
            // without any request.
            if (adapter.getSelectedPosition() == -1){
                onSaveSuccess();
            }else{
                UserInfo userInfo = adapter.getDatas().get(adapter.getSelectedPosition());
                presenter.setMasterAccount(GetCurDevId(),userInfo);
            }
        }else{
            // adapter is null until the account list has loaded, so saving before that fails.
            onFailed(null,null, FunSDK.TS("Save_Failed"));
        }
    }

    @Override
    protected void createWeakResult(boolean result) {
        // The account list is requested once the base activity's create step reports, whatever its
        // result.
        presenter.getUserInfo(GetCurDevId());
    }

    @Override
    protected void restartWeakResult(boolean result) {
        super.restartWeakResult(result);
    }

    @Override
    public void onBackPressed() {
        if (hasModified){
            // Confirming the prompt finishes without saving.
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            },null);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public ContactsContract.Presenter createPresenter() {
        return new ContactsPresenter(this,this);
    }

    @Override
    public void onSaveSuccess() {
        hasModified = false;
        Toast.makeText(this,FunSDK.TS("Save_Success"),Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onUpdateContacts(List<UserInfo> datas) {
        // When the current user is not master, the list is rebuilt to hold the current user plus
        // every non-master account, and the master's name goes to the current-contact line.
        // Example: a reply [A(master), B] for user C becomes [C, A, B], A is found at index 1,
        // userName becomes A, and the list shown is [C, B].
        if (!presenter.isMasterAccount(GetCurDevId())){
            UserInfo userInfo  = new UserInfo();
            userInfo.username = userName;
            userInfo.userId = FunSDK.GetFunStrAttr(12);
            userInfo.maccount = false;
            datas.add(0,userInfo);

            int mainAccount = -1;
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).maccount){
                    mainAccount = i;
                    userName = datas.get(i).username;
                    lsiCurrentContact.setTitle(userName);
                    break;
                }
            }
            if (mainAccount == -1){
                // With no master in the reply, only an error is logged and the list keeps every
                // entry.
                Log.e("ccy", "更改联系人-->当前门铃没有主账号！sn = " + GetCurDevId());
            }else{
                datas.remove(mainAccount);
            }
        }else{
            // The current user is master, so the list is shown unchanged and the title shows the
            // user's own name.
            lsiCurrentContact.setTitle(userName);
        }
        // A new adapter is made on each update; any earlier selection is not carried over.
        adapter = new ContactListAdapter(datas);
        adapter.setOnItemClickListener(onContactClickLs);
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        contactsList.setAdapter(adapter);
    }
}
