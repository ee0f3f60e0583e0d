/*
 * Binds each AlarmInfo to a row of icon, title and start time, reusing rows through a ViewHolder
 * kept in the view's tag. The icon and title come from DoorLockMsgActivity's static lookups on the
 * message's link-center extension. When those lookups give no title, the row shows the translated
 * event.
 */
package com.sydevia.devset.doorlock.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.xm.csee.R;
import com.sydevia.entity.AlarmInfo;

import java.util.List;

/**
 * Door-lock message rows: the icon and title DoorLockMsgActivity gives the message type, and the
 * time. Messages without a lock extension show their translated event instead.
 */
class DoorLockMsgAdapter extends BaseAdapter {

    /** The activity's list; its changes show after notifyDataSetChanged. */
    private List<AlarmInfo> mData;

    DoorLockMsgAdapter(List<AlarmInfo> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is handed back for reuse. A reused row already carries
        // its holder, so findViewById runs once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doorlock_msg_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.dl_msg_icon);
            holder.title = (TextView) convertView.findViewById(R.id.dl_msg_title);
            holder.time = (TextView) convertView.findViewById(R.id.dl_msg_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlarmInfo info = mData.get(position);
        AlarmInfo.LinkCenterExt ext = info.getLinkCenterExt();
        int icon = 0;
        String title = null;
        // A message without an extension or message type skips the lookups, so it gets no icon and
        // the fallback title.
        if (ext != null && ext.getMsgType() != null) {
            icon = DoorLockMsgActivity.getIconByInfo(ext.getMsgType());
            title = DoorLockMsgActivity.getTitleByInfo(ext);
        }
        if (title == null || title.isEmpty()) {
            title = FunSDK.TS(info.getEvent());
        }
        // 0 means no icon for this message type.
        if (icon != 0) {
            holder.icon.setImageResource(icon);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so titles stay aligned. It also hides an icon left
            // over from the reused row.
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.title.setText(title);
        holder.time.setText(info.getStartTime());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView time;
    }
}
