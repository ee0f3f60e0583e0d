/*
 * Binds call reservation entries to ListSelectItem rows. The title is the entry name. The tip
 * joins a yyyy-MM-dd HH:mm time with a slash-separated list of enabled actions. A non-repeating
 * entry dated on another day is marked Invalid; a repeating one from another day shows today's
 * date with its own time. Row taps and delete taps go to the OnItemListener set by the owner,
 * together with the adapter position.
 */
package com.sydevia.devset.IDR.reservation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.ReserveWakeUp;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.ViewHolder> {

    /**
     * The same list object the caller holds, not a copy. Any change the caller makes must be
     * followed by a notify call.
     */
    private List<ReserveWakeUp.Parameter> datas;
    private OnItemListener l;

    public CallListAdapter(List<ReserveWakeUp.Parameter> datas) {
        this.datas = datas;
    }

    public void setDatas(List<ReserveWakeUp.Parameter> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .idr_call_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReserveWakeUp.Parameter bean = datas.get(position);
        // The same pattern both parses DateTime and formats the shown time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar oldtime = Calendar.getInstance();
        Calendar nowTime = Calendar.getInstance();
        // Stays false when DateTime fails to parse. oldtime then still holds the current moment,
        // so the row shows now and has no Invalid mark.
        boolean isNotSameDay = false;
        try {
            oldtime.setTime(format.parse(bean.DateTime));
            // Only the calendar day is compared. An entry from yesterday at 08:00 sets the flag;
            // one from earlier today does not.
            if (oldtime.get(Calendar.YEAR) != nowTime.get(Calendar.YEAR) ||
                    oldtime.get(Calendar.MONTH) != nowTime.get(Calendar.MONTH) ||
                    oldtime.get(Calendar.DAY_OF_MONTH) != nowTime.get(Calendar.DAY_OF_MONTH)) {
                isNotSameDay = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (!bean.Loop && isNotSameDay) {
            holder.item.setTitle(bean.Name + "(" + FunSDK.TS("Invalid") + ")");
        } else {
            holder.item.setTitle(bean.Name);
        }
        //循环的预约显示为今天的日期
        if (bean.Loop && isNotSameDay) {
            oldtime.set(Calendar.YEAR, nowTime.get(Calendar.YEAR));
            oldtime.set(Calendar.MONTH, nowTime.get(Calendar.MONTH));
            oldtime.set(Calendar.DAY_OF_MONTH, nowTime.get(Calendar.DAY_OF_MONTH));
        }
        String timeStr = format.format(oldtime.getTime());

        // Actions join in a fixed order: bell, capture, push, records, with "/" only between
        // present items. SnapEnable and RecordEnable alone give the localized "Capture/Records".
        // With none set, only the time and a trailing space remain.
        StringBuffer modeSb = new StringBuffer();
        if (bean.DoorBellEnable) {
            modeSb.append(FunSDK.TS("Bell"));
        }
        if (bean.SnapEnable) {
            if (modeSb.length() > 0) {
                modeSb.append("/");
            }
            modeSb.append(FunSDK.TS("Capture"));
        }
        if (bean.PushMsg) {
            if (modeSb.length() > 0) {
                modeSb.append("/");
            }
            modeSb.append(FunSDK.TS("Alarm_message_push"));
        }
        if (bean.RecordEnable) {
            if (modeSb.length() > 0) {
                modeSb.append("/");
            }
            modeSb.append(FunSDK.TS("Records"));
        }
        timeStr = timeStr + " " + modeSb.toString();
        holder.item.setTip(timeStr);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setListener(OnItemListener l) {
        this.l = l;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ListSelectItem item;
        TextView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            delete = itemView.findViewById(R.id.delete);
            delete.setText(FunSDK.TS("Delete"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l != null) {
                        // getAdapterPosition can return NO_POSITION; CallListActivity checks for
                        // it before deleting.
                        l.onClick(v, ViewHolder.this.getAdapterPosition());
                    }
                }
            });
            // Tapping the right image fires the item's own click, so it reaches onClick just like
            // a tap on the row.
            item.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
                @Override
                public void onClick(ListSelectItem v_click, View v) {
                    v_click.performClick();
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l != null) {
                        l.onDelete(v, ViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemListener {
        void onClick(View view, int pos);

        void onDelete(View view, int pos);

    }
}
