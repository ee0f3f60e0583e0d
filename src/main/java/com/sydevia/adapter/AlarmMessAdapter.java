/*
 * Adapts a list of AlarmGroup objects to rows showing the group date, the entry count followed by
 * a translated suffix, and a thumbnail of the group's first alarm. Row views are inflated once and
 * reused through a ViewHolder stored as the view tag. The thumbnail is loaded from the push-photo
 * directory when the file exists; otherwise a placeholder drawable is used.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.xm.csee.R;
import com.sydevia.entity.AlarmGroup;
import com.sydevia.entity.AlarmInfo;

import java.io.File;
import java.util.List;

public class AlarmMessAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list by reference, so the caller's changes appear after
     * notifyDataSetChanged.
     */
    private List<AlarmGroup> mList;
    private LayoutInflater inflater;
    private Bitmap bitmap;

    public AlarmMessAdapter(Context context, List<AlarmGroup> list) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmGroup group = mList.get(position);
        ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_alarm_mess, parent, false);
            holder = new ViewHolder();
            holder.baseLayout = convertView.findViewById(R.id.rl_push_result_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_alarm_mess_pic);
            holder.time = (TextView) convertView.findViewById(R.id.tv_alarm_mess_time);
            holder.num = (TextView) convertView.findViewById(R.id.tv_alarm_mess_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String time = group.getDate();
        holder.time.setText(time);
        // Example: a group with 4 entries shows "4" followed by the translated msg_tip text.
        holder.num.setText(group.getInfoList().size() + FunSDK.TS("msg_tip"));

        if(mList != null) {
            // The thumbnail is the first entry's id plus .jpg under PATH_PUSH_PHOTO, so id 17
            // gives PATH_PUSH_PHOTO/17.jpg. Each group needs at least one entry, or get(0) throws.
            String path = MyApplication.PATH_PUSH_PHOTO + "/" + ((AlarmInfo) group.getInfoList().get(0)).getId() + ".jpg";
            if(!new File(path).exists()) {
                // A missing file falls back to the placeholder, which also replaces any image left
                // on a recycled row.
                holder.image.setImageResource(R.drawable.alarm_pic_bg);
            } else {
                holder.image.setImageDrawable(new BitmapDrawable(path));
            }
        } else {
            holder.baseLayout.setVisibility(4);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        TextView time;
        TextView num;
        ImageView image;
        RelativeLayout baseLayout;
    }
}
