/*
 * Renders each MsgUserInfo as one row: an optional unlock-method header, then a title row with the
 * user's nickname and open count. Rows are recycled through a ViewHolder kept in the view tag, so
 * findViewById runs only when a new row is inflated.
 */
package com.sydevia.devset.doorlock.messagestatistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockOpenCountBean;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import java.util.List;

public class DoorMsgStatisticsAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<DoorLockOpenCountBean.MsgUserInfo> msgUserInfos;

    public DoorMsgStatisticsAdapter(Context context, List<DoorLockOpenCountBean.MsgUserInfo> msgUserInfos) {
        this.inflater = LayoutInflater.from(context);
        this.msgUserInfos = msgUserInfos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return (msgUserInfos == null) ? 0 : msgUserInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // attachToRoot is false because the ListView adds the returned row itself.
            convertView = inflater.inflate(R.layout.doorlock_msg_statistics_item, parent, false);
            viewHolder.openDoorTypeLl = (LinearLayout) convertView.findViewById(R.id.open_door_type_ll);
            viewHolder.openDoorTypeTv = (TextView) convertView.findViewById(R.id.open_door_type_tv);
            viewHolder.msgUserInfoItem = (ListSelectItem) convertView.findViewById(R.id.doorlock_msg_user_info);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DoorLockOpenCountBean.MsgUserInfo msgUserInfo = msgUserInfos.get(position);
        // A null entry leaves the row untouched, so a recycled view keeps whatever the previous
        // entry put there.
        if (msgUserInfo != null) {
            // Only these three exact strings show the header. Any other value sets it to GONE,
            // which also clears a header left visible on a recycled row.
            switch (msgUserInfo.getOpenDoorType()) {
                case "FingerPrint":
                    viewHolder.openDoorTypeLl.setVisibility(View.VISIBLE);
                    viewHolder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByFingerPrint"));
                    break;
                case "Card":
                    viewHolder.openDoorTypeLl.setVisibility(View.VISIBLE);
                    viewHolder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByCard"));
                    break;
                case "Passwd":
                    viewHolder.openDoorTypeLl.setVisibility(View.VISIBLE);
                    viewHolder.openDoorTypeTv.setText(FunSDK.TS("OpenDoorByPassword"));
                    break;
                default:
                    viewHolder.openDoorTypeLl.setVisibility(View.GONE);
                    break;
            }
            viewHolder.msgUserInfoItem.setTitle(msgUserInfo.getUserNickName());
            // The count is joined directly to the localized "sCount" text, so a count of 5 gives
            // "5" followed by that text with no space added.
            viewHolder.msgUserInfoItem.setRightText(msgUserInfo.getOpenCount() + FunSDK.TS("sCount"));
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout openDoorTypeLl;
        TextView openDoorTypeTv;
        ListSelectItem msgUserInfoItem;
    }

}
