/*
 * A list adapter that turns each AlarmInfo into a row. getView inflates the shared row only when
 * no recycled view is given, hides the swipe menu and icons at that point and keeps the two text
 * views in a ViewHolder tag. Binding then sets only the two texts.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.FunSDK;
import com.ui.swipemenulib.SwipeMenuLayout;
import com.xm.csee.R;
import com.sydevia.entity.AlarmInfo;

import java.util.List;

/**
 * Alarm records of one sensor, in the row layout of DetectionListAdapter: the translated event as
 * title and the alarm time as tip. The rows cannot be swiped and have no icons.
 */
public class DetectionMsgAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /** The caller's list; its changes show after notifyDataSetChanged. */
    private List<AlarmInfo> mData;

    public DetectionMsgAdapter(Context context, List<AlarmInfo> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not asked for any position.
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
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row takes its layout params
            // from the list.
            convertView = mInflater.inflate(R.layout.simplify_select_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_left_title);
            holder.tips = (TextView) convertView.findViewById(R.id.item_left_tips);
            ((SwipeMenuLayout) convertView.findViewById(R.id.swipe_menu_l)).setSwipeEnable(false);
            convertView.findViewById(R.id.item_left_iv).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_right_iv).setVisibility(View.GONE);
            convertView.findViewById(R.id.slide_delete).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlarmInfo info = mData.get(position);
        // The event name serves as a translation key passed through FunSDK.TS.
        holder.title.setText(FunSDK.TS(info.getEvent()));
        // The tips line is made visible on every bind.
        holder.tips.setVisibility(View.VISIBLE);
        holder.tips.setText(info.getStartTime());
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView tips;
    }
}
