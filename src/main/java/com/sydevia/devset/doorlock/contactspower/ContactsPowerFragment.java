/*
 * Edits one kind of door-lock user list (passwords, fingerprints or cards), chosen by the "type"
 * argument. It keeps its own cloned copy of the list, renames entries through a dialog, removes
 * entries, and records the changed objects in modifiedData and deletedData. Those records stay
 * until the title-bar save hands them to ContactsPowerActivity.saveConfig. updateList replaces the
 * copy and resets that tracking. A back press with unsaved changes shows a confirmation prompt
 * instead of leaving.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.mobile.base.BaseFragment;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.dialog.XMPromptDlg;

import java.util.ArrayList;
import java.util.List;

public class ContactsPowerFragment extends BaseFragment {
    /**
     * Stored in the arguments under "type", and also sent with saveConfig to say which list the
     * changes belong to.
     */
    protected static final int TYPE_PWD = 0;
    protected static final int TYPE_FINGER = 1;
    protected static final int TYPE_DOOR_CARD = 2;

    private View root;
    private RecyclerView list;

    private int type;
    private ContactsPowerAdapter adapter;
    /**
     * This same list object is given to the adapter, so changes made here show once the adapter is
     * notified.
     */
    private List<DoorLockAuthManageBean.UserListBean.UserBean> data
            = new ArrayList<>();
    private ImageView emptyView;
    /**
     * Set by a rename or a delete, cleared by clearState; onBackPressed uses it to decide whether
     * to prompt.
     */
    public boolean hasModified = false;
    private List<DoorLockAuthManageBean.UserListBean.UserBean> deletedData
            = new ArrayList<>();
    private List<DoorLockAuthManageBean.UserListBean.UserBean> modifiedData
            = new ArrayList<>();


    public static ContactsPowerFragment newInstance(int type) {
        ContactsPowerFragment fragment = new ContactsPowerFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only set when the fragment was built by newInstance.
        type = getArguments().getInt("type");
        clearState();
    }

    @Nullable
    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.doorlock_contact_power_fra, container, false);
        initView(root);
        return root;
    }

    private void initView(View v) {
        XTitleBar title = (XTitleBar) v.findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                mActivity.onBackPressed();
            }
        });
        title.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        list = (RecyclerView) v.findViewById(R.id.cp_list);
        emptyView = (ImageView) v.findViewById(R.id.empty_iv);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // If updateList ran before the view existed, data is already filled here, and the empty
        // image follows its size.
        adapter = new ContactsPowerAdapter(data);
        list.setAdapter(adapter);
        adapter.setOnItemClickLs(itemClickLs);
        emptyView.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);

        switch (type) {
            case TYPE_PWD:
                title.setTitleText(FunSDK.TS("Door_Lock_PassWord_Manage"));
                adapter.setTitlePrefix(FunSDK.TS("password"));
                break;
            case TYPE_FINGER:
                title.setTitleText(FunSDK.TS("Fingerprint_Manage"));
                adapter.setTitlePrefix(FunSDK.TS("Fingerprint"));
                break;
            case TYPE_DOOR_CARD:
                title.setTitleText(FunSDK.TS("Door_Card_Manage"));
                adapter.setTitlePrefix(FunSDK.TS("Door_Card"));
                break;
        }
        // Swiping is turned off, so the delete button cannot be revealed and onDeleteClick is not
        // reached from these rows.
        adapter.setCanSlideDelete(false);
    }

    /**
     * Passes the live tracking lists by reference; they are cleared only by the next updateList or
     * a new onCreate.
     */
    private void saveConfig() {
        ContactsPowerActivity act= (ContactsPowerActivity) mActivity;
        act.saveConfig(type,deletedData,modifiedData);
    }

    private ModifyNameDlg mModifyDlg;

    private ContactsPowerAdapter.OnItemClickLs itemClickLs = new ContactsPowerAdapter.OnItemClickLs() {
        @Override
        public void onClick(View v, final int pos) {
            // The dialog starts with the entry's current nickname.
            mModifyDlg = new ModifyNameDlg(
                    mActivity, data.get(pos).NickName,
                    FunSDK.TS("general_modify")
                            + FunSDK.TS("Name"));
            mModifyDlg.setHitText("");
            mModifyDlg.setDevNameListener(new ModifyNameDlg.OnSetDevNameListener() {

                @Override
                public void onSetDevName(String name) {
                    // An empty name leaves the entry unchanged. Any other name is passed through
                    // StringUtils.getWholeText with 20 before it is stored.
                    if (!TextUtils.isEmpty(name)) {
                        name = StringUtils.getWholeText(name, 20);
                        hasModified = true;
                        data.get(pos).NickName = name;
                        adapter.notifyItemChanged(pos);
                        // The edited object itself is recorded, so the saved entry carries the new
                        // nickname.
                        modifiedData.add(data.get(pos));
                    }
                }
            });
            mModifyDlg.show();
        }

        @Override
        public void onLongClick(View v, int pos) {
        }

        @Override
        public void onDeleteClick(View v, int pos) {
            hasModified = true;
            // Recorded before removal while pos still points at the item. Removing it shifts later
            // items up by one position.
            deletedData.add(data.get(pos));
            data.remove(pos);
            adapter.notifyItemRemoved(pos);
        }
    };

    /**
     * Returns true when the prompt is shown, so the activity does not pop the fragment itself;
     * confirming pops it and drops the edits, and the next open reloads the list through
     * updateList.
     */
    protected boolean onBackPressed() {
        if (hasModified) {
            XMPromptDlg.onShow(mActivity, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStackImmediate();
                }
            }, null);
            return true;
        } else {
            return false;
        }
    }

    protected void updateList(List<DoorLockAuthManageBean.UserListBean.UserBean> newData) {
        data.clear();
        for (int i = 0; i < newData.size(); i++) {
            // Each user is cloned, so renames here do not change the objects in the activity's
            // lists.
            data.add(newData.get(i).clone());
        }
        clearState();
        // adapter and emptyView are null until the view is created; initView then builds from
        // data.
        if (adapter != null) {
            adapter.setData(data);
        }

        if (emptyView != null) {
            emptyView.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resets change tracking so a fresh list starts with nothing to save.
     */
    private void clearState() {
        hasModified = false;
        modifiedData.clear();
        deletedData.clear();
    }
}
