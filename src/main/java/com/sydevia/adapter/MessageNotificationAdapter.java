/*
 * Binds a list of AlarmInfo records to list rows, each showing the clock part of the start time,
 * an event label, an event-specific icon and text colour, and a "View_Picture" button. The adapter
 * is itself the click listener of every row's button. Each button's tag holds its row position,
 * and onClick forwards that position to whatever PreviewBackClickListener was registered through
 * setPreviewBackClickListener. The constructor keeps the caller's list reference, so the rows
 * follow that list's contents each time getView runs.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRMsgPushModel;
import com.sydevia.entity.AlarmInfo;

import java.util.List;

public class MessageNotificationAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<AlarmInfo> mAlarmInfo;
    private PreviewBackClickListener mPreviewBackClickListener;
    /**
     * Defaults to true and is only read and written through isHasStoreCard and setHasStoreCard.
     */
    private boolean hasStoreCard = true; //是否装管有存储卡、默认有sd卡

    public MessageNotificationAdapter(List<AlarmInfo> info, Context context) {
        super();
        this.mAlarmInfo = info;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return mAlarmInfo == null ? 0 : mAlarmInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Position must lie within 0 to getCount()-1, otherwise List.get throws.
        return mAlarmInfo == null ? null : mAlarmInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout is inflated without a parent, so the root's layout_ attributes are not
            // resolved against the list.
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.message_notification_item, null);

            viewHolder.eventName = (TextView) convertView.findViewById(R.id.event_type);
            viewHolder.pushTime = (TextView) convertView.findViewById(R.id.push_time);
            viewHolder.eventIco = (ImageView) convertView.findViewById(R.id.event_ico);
            viewHolder.previewBack = (TextView) convertView.findViewById(R.id.preview_back_play);

            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Keeps everything after the first ten characters of the start time. A start time of
        // exactly ten characters gives an empty string, a shorter one throws
        // StringIndexOutOfBoundsException, and null throws NullPointerException.
        viewHolder.pushTime.setText(mAlarmInfo.get(position).getStartTime().substring(10));
        // This translated event code stays as the label only in the default branch; every
        // recognised case below overwrites it with the alarm name.
        viewHolder.eventName.setText(FunSDK.TS(mAlarmInfo.get(position).getEvent()));
        viewHolder.previewBack.setOnClickListener(this);
        viewHolder.previewBack.setText(FunSDK.TS("View_Picture"));
        // The tag is rewritten on every bind, so a recycled button reports the row it now shows
        // rather than the row it showed before; onClick casts it back to Integer.
        viewHolder.previewBack.setTag(Integer.valueOf(position));
        // Only the recognised event cases use this name; a null event makes the string switch
        // below throw NullPointerException.
        String result = IDRMsgPushModel.getAlarmName(mAlarmInfo.get(position).getEvent()); //判断得到的event code

        // The default branch clears the icon and sets black text, so a recycled view does not keep
        // those of the row it last showed.
        switch (mAlarmInfo.get(position).getEvent()) {
            case "LocalAlarm": //呼叫未接听
                viewHolder.eventName.setText(result);
                viewHolder.eventIco.setImageResource(R.drawable.missed_call_ico);
                viewHolder.eventName.setTextColor(Color.parseColor("#da4a4a"));
                break;
            case "TYPE_RECEIVED_CALL": //呼叫已接听
                viewHolder.eventName.setText(result);
                viewHolder.eventIco.setImageResource(R.drawable.received_call_ico);
                viewHolder.eventName.setTextColor(Color.parseColor("#0db007"));
                break;
            case "PIRAlarm": //红外移动侦测
                viewHolder.eventName.setText(result);
                viewHolder.eventIco.setImageResource(R.drawable.loop_detection_ico);
                viewHolder.eventName.setTextColor(Color.parseColor("#000000"));
                break;
            case "IntervalWakeAlarm": //间隔唤醒
                viewHolder.eventName.setText(result);
                viewHolder.eventIco.setImageResource(R.drawable.intercal_ico);
                viewHolder.eventName.setTextColor(Color.parseColor("#000000"));
                break;
            case "ReserveWakeAlarm": //预约唤醒
                viewHolder.eventName.setText(result);
                viewHolder.eventIco.setImageResource(R.drawable.reserve_wake_ico);
                viewHolder.eventName.setTextColor(Color.parseColor("#000000"));
                break;
            case "ForceDismantleAlarm": //强拆
                viewHolder.eventName.setText(result);
                viewHolder.eventIco.setImageResource(R.drawable.ic_devremove);
                viewHolder.eventName.setTextColor(Color.parseColor("#000000"));
                break;
            default:
                viewHolder.eventIco.setImageDrawable(null);
                viewHolder.eventName.setTextColor(Color.parseColor("#000000"));
                break;
        }
        return convertView;
    }

    /**
     * Caches the four child views of one row so rebinding avoids repeated lookups.
     */
    class ViewHolder {
        TextView pushTime;
        TextView eventName;
        ImageView eventIco;
        TextView previewBack;
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, taps are ignored; the Integer tag is unboxed to the int
        // position.
        if (mPreviewBackClickListener != null)
            mPreviewBackClickListener.onclick((Integer) v.getTag());
    }

    /**
     * Passing null stops forwarding, because onClick checks for it.
     */
    public void setPreviewBackClickListener(PreviewBackClickListener previewBackClickListener) {
        this.mPreviewBackClickListener = previewBackClickListener;
    }

    public boolean isHasStoreCard() {
        return hasStoreCard;
    }

    public void setHasStoreCard(boolean hasStoreCard) {
        this.hasStoreCard = hasStoreCard;
    }

}
