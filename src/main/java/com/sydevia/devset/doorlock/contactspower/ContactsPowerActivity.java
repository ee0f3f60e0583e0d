/*
 * Shows a door-lock settings screen with three entries (passwords, fingerprints, door cards), each
 * of which opens a ContactsPowerFragment in the fragment_content container. The entries start
 * disabled. They become usable once the presenter, asked through getConfig, reports the three user
 * lists to onUpdateList. The activity keeps those lists and hands the matching one to the fragment
 * every time an entry is opened. The fragment sends its deletions and edits back through
 * saveConfig, and onSaveSuccess then pops the open fragment. Back presses are offered to the open
 * fragment before the activity handles them.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁密码
 */
public class ContactsPowerActivity extends MVPBaseActivity<ContactsPowerContract.Presenter> implements ContactsPowerContract.View {
    private String devId = null;
    private int chn;
    private ListSelectItem lsiLockPwd;
    private ListSelectItem lsiFinger;
    private ListSelectItem lsiDoorCard;
    private ContactsPowerFragment fraLockPwd;
    private ContactsPowerFragment fraFinger;
    private ContactsPowerFragment fraDoorCard;

    private static final String TAG_LOCK_PWD = "LockPwd";
    private static final String TAG_FINGER = "Finger";
    private static final String TAG_DOOR_CARD = "DoorCard";


    /**
     * Each list starts empty and is replaced only by a non-null list from onUpdateList, so a
     * fragment is never handed null.
     */
    private List<DoorLockAuthManageBean.UserListBean.UserBean> pwdDatas
            = new ArrayList<>();

    private List<DoorLockAuthManageBean.UserListBean.UserBean> fingerDatas
            = new ArrayList<>();

    private List<DoorLockAuthManageBean.UserListBean.UserBean> cardDatas
            = new ArrayList<>();

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_contact_power_act);
        devId = GetCurDevId();
        chn = DataCenter.Instance().nOptChannel;
        initView();
    }

    private void initView() {
        XTitleBar title = (XTitleBar) findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        lsiLockPwd = (ListSelectItem) findViewById(R.id.lock_pwd);
        lsiFinger = (ListSelectItem) findViewById(R.id.finger);
        lsiDoorCard = (ListSelectItem) findViewById(R.id.door_card);
        // Kept disabled until onUpdateList enables them, so no entry can be opened before the user
        // lists have been loaded.
        lsiLockPwd.setEnabled(false);
        lsiFinger.setEnabled(false);
        lsiDoorCard.setEnabled(false);

        // The activity is the listener for all three rows, and OnClicked dispatches on their view
        // ids.
        lsiLockPwd.setOnClickListener(this);
        lsiFinger.setOnClickListener(this);
        lsiDoorCard.setOnClickListener(this);


        lsiLockPwd.setOnRightClick(rightClickLs);
        lsiFinger.setOnRightClick(rightClickLs);
        lsiDoorCard.setOnRightClick(rightClickLs);
    }

    /**
     * Shared by the three rows: tapping the right image is turned into a click on the whole row.
     */
    private ListSelectItem.OnRightImageClickListener rightClickLs = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem parent, View v) {
            parent.performClick();
        }
    };

    /**
     * After recreation, the fields are rebound to the fragments the manager restored under their
     * tags, so later clicks reuse them instead of creating second instances. If a fragment is
     * still in the container, the whole back stack is popped, returning the screen to the entry
     * list.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState != null) {
            fraLockPwd = (ContactsPowerFragment) fm.findFragmentByTag(TAG_LOCK_PWD);
            fraFinger = (ContactsPowerFragment) fm.findFragmentByTag(TAG_FINGER);
            fraDoorCard = (ContactsPowerFragment) fm.findFragmentByTag(TAG_DOOR_CARD);
        }
        if(fm.findFragmentById(R.id.fragment_content)!=null){
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Starts loading the lock's user lists whatever isSuccess is; the answer arrives in
     * onUpdateList.
     */
    @Override
    protected void createWeakResult(boolean isSuccess) {
        presenter.getConfig(devId);
    }

    @Override
    protected void restartWeakResult(boolean isSuccess) {
        super.restartWeakResult(isSuccess);
    }

    @Override
    public void OnClicked(int id) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Every opened fragment goes on the back stack, so popping it returns to the entry list
        // with the same animations in both directions.
        ft.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out,
                R.anim.quick_right_in, R.anim.quick_right_out)
                .addToBackStack(null);

        switch (id) {
            case R.id.lock_pwd:

                // Each type's fragment is created once and reused on later opens.
                if (fraLockPwd == null) {
                    fraLockPwd = ContactsPowerFragment.newInstance(ContactsPowerFragment.TYPE_PWD);
                }
                ft.replace(R.id.fragment_content, fraLockPwd, TAG_LOCK_PWD).commit();
                // commit() runs later, so the fragment may have no view yet; updateList only fills
                // its data list in that case, and initView builds the list from it afterwards.
                // Reloading on every open also throws away edits that were not saved.
                fraLockPwd.updateList(pwdDatas);
                break;
            case R.id.finger:
                if (fraFinger == null) {
                    fraFinger = ContactsPowerFragment.newInstance(ContactsPowerFragment.TYPE_FINGER);
                }
                ft.replace(R.id.fragment_content, fraFinger, TAG_FINGER).commit();
                fraFinger.updateList(fingerDatas);
                break;
            case R.id.door_card:
                if (fraDoorCard == null) {
                    fraDoorCard = ContactsPowerFragment.newInstance(ContactsPowerFragment.TYPE_DOOR_CARD);
                }
                ft.replace(R.id.fragment_content, fraDoorCard, TAG_DOOR_CARD).commit();
                fraDoorCard.updateList(cardDatas);
                break;

            default:
                ft.commit();
                break;
        }
    }

    /**
     * If the open fragment returns true (unsaved changes, prompt shown), nothing is popped here.
     * Otherwise the normal back handling pops the fragment, or leaves the screen when none is
     * shown.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        ContactsPowerFragment currentF = (ContactsPowerFragment) fm.findFragmentById(R.id.fragment_content);
        if (currentF == null || currentF.isHidden() || !currentF.isAdded()) {
            super.onBackPressed();
            return;
        }
        if (!currentF.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public ContactsPowerContract.Presenter createPresenter() {
        return new ContactsPowerPresenter(this);
    }

    /**
     * Called from the fragment's save button. If both lists are empty, for example when nothing
     * was renamed or deleted, success is reported at once without contacting the presenter.
     */
    public void saveConfig(int type, List<DoorLockAuthManageBean.UserListBean.UserBean> deletedData,
                           List<DoorLockAuthManageBean.UserListBean.UserBean> modifiedData) {
        if(deletedData.size()==0&&modifiedData.size()==0){
            onSaveSuccess(type);
        }else {
            presenter.saveConfig(devId, type, deletedData, modifiedData);
        }
    }

    /**
     * A null argument keeps the previously stored list for that type. The lists are kept by
     * reference; the fragment clones their items before editing.
     */
    @Override
    public void onUpdateList(List<DoorLockAuthManageBean.UserListBean.UserBean> pwdDatas,
                             List<DoorLockAuthManageBean.UserListBean.UserBean> fingerDatas,
                             List<DoorLockAuthManageBean.UserListBean.UserBean> cardDatas) {
        lsiLockPwd.setEnabled(true);
        lsiFinger.setEnabled(true);
        lsiDoorCard.setEnabled(true);
        if(pwdDatas!=null){
            this.pwdDatas=pwdDatas;
        }
        if(fingerDatas!=null){
            this.fingerDatas=fingerDatas;
        }

        if(cardDatas!=null){
            this.cardDatas=cardDatas;
        }

    }

    /**
     * seq is not used: any success shows the toast and closes the fragment if one is showing.
     */
    @Override
    public void onSaveSuccess(int seq) {
        Toast.makeText(this, FunSDK.TS("Save_Success"),
                Toast.LENGTH_LONG).show();
        FragmentManager fm = getSupportFragmentManager();
        ContactsPowerFragment currentF = (ContactsPowerFragment) fm.findFragmentById(R.id.fragment_content);
        // Same visibility test as onBackPressed, so only a shown, attached fragment is popped.
        if (!(currentF == null || currentF.isHidden() || !currentF.isAdded())) {
            fm.popBackStackImmediate();
        }
    }
}
