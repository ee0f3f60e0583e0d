/*
 * Turns door-lock user beans into list rows. Each row shows the user's nickname, plus a label for
 * the open-door type when that user's bean asks for it. Rows reuse recycled views through a
 * tag-held ViewHolder. setData only replaces the list reference, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import java.util.List;

public class PushManagerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * May be null; getCount then reports zero rows, so getView is never asked for a position.
     */
    private List<DoorLockAuthManageBean.UserListBean.UserBean> msgUserInfos;

    public PushManagerAdapter(Context context, List<DoorLockAuthManageBean.UserListBean.UserBean> msgUserInfos) {
        inflater = LayoutInflater.from(context);
        this.msgUserInfos = msgUserInfos;
    }

    public void setData(List<DoorLockAuthManageBean.UserListBean.UserBean> data) {
        this.msgUserInfos = data;
    }

    @Override
    public int getCount() {
        return msgUserInfos == null ? 0 : msgUserInfos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the raw UserBean; PushManagerActivity casts it back to pass the user to the edit
        // screen.
        return msgUserInfos == null ? null : msgUserInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports ID 0, so callers identify rows by their position, not by this value.
        return 0;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null contentView means the ListView has no recycled row, so the layout is inflated and
        // its child views are cached in a holder stored as the view's tag.
        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = inflater.inflate(R.layout.doorlock_msg_statistics_item, parent, false);
            viewHolder.openDoorTypeLl = contentView.findViewById(R.id.open_door_type_ll);
            viewHolder.openDoorTypeTv = contentView.findViewById(R.id.open_door_type_tv);
            viewHolder.msgUserInfoItem = contentView.findViewById(R.id.doorlock_msg_user_info);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        DoorLockAuthManageBean.UserListBean.UserBean msgUserInfo = msgUserInfos.get(i);
        if (msgUserInfo != null) {
            // A recycled row may still show an earlier user's label, so every branch below sets
            // the label's visibility explicitly instead of leaving it as found.
            if (msgUserInfo.isDoorTpyeShow()) {
                String openType = msgUserInfo.getOpenDoorType();
                // Maps the three known type strings to translated labels; for example,
                // "CardManger" shows the OpenDoorByCard text, and any other value hides the label
                // row.
                switch (openType) {
                    case "FingerManger":
                        viewHolder.openDoorTypeLl.setVisibility(View.VISIBLE);
                        viewHolder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByFingerPrint"));
                        break;
                    case "CardManger":
                        viewHolder.openDoorTypeLl.setVisibility(View.VISIBLE);
                        viewHolder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByCard"));
                        break;
                    case "PassWdManger":
                        viewHolder.openDoorTypeLl.setVisibility(View.VISIBLE);
                        viewHolder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByPassword"));
                        break;
                    default:
                        viewHolder.openDoorTypeLl.setVisibility(View.GONE);
                        break;
                }
            } else {
                viewHolder.openDoorTypeLl.setVisibility(View.GONE);
            }
            viewHolder.msgUserInfoItem.setTitle(msgUserInfo.NickName);

        }
        return contentView;
    }

    /**
     * Holds a row's views so they are found once at inflation and not on every bind.
     */
    class ViewHolder {
        LinearLayout openDoorTypeLl;
        TextView openDoorTypeTv;
        ListSelectItem msgUserInfoItem;
    }
}
