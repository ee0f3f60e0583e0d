/*
 * List adapter for door-lock entries: getView binds each DoorLockBean to a recycled row with a
 * swipe-out delete menu. It forwards taps, long presses, deletes and right-icon taps, by position,
 * to an optional DetectionListAdapter.OnDetectionListener. The list reference is kept as passed,
 * so changes made by the caller show up on the next bind.
 */
package com.sydevia.devset.doorlock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.ui.swipemenulib.SwipeMenuLayout;
import com.xm.csee.R;
import com.sydevia.adapter.DetectionListAdapter;

import java.util.List;

/**
 * @Description 门锁列表提供的adapter
 */
public class DoorlockAdapter extends BaseAdapter {

    /**
     * Must not be null, since getCount and getView read it directly.
     */
    private List<DoorLockBean> data;

    /**
     * May be null; every forwarding handler checks it before calling.
     */
    private DetectionListAdapter.OnDetectionListener listener;

    public void setOnDetectionListener(DetectionListAdapter.OnDetectionListener listener){
        this.listener = listener;
    }


    public DoorlockAdapter(List<DoorLockBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Child views are looked up once per inflated row and cached in its tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doorlock_list, parent, false);
            holder.swipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_menu_l);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.item_left_iv);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.item_right_iv);
            holder.name = (TextView) convertView.findViewById(R.id.item_left_title);
            holder.content = (LinearLayout) convertView.findViewById(R.id.item_ll);
            holder.delete = (LinearLayout) convertView.findViewById(R.id.slide_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoorLockBean bean = data.get(position);
        // DevType 0 rows cannot be swiped, so their delete menu stays hidden. Swipe is set in both
        // branches because a recycled row may carry the previous row's setting.
        if (bean.DevType == 0) {
            holder.swipeMenuLayout.setSwipeEnable(false);
            holder.leftIcon.setImageResource(bean.LockStatus == 1 ? R.drawable.dev_remote_machine_on : R.drawable.dev_remote_machine_on);
        } else {
            holder.leftIcon.setImageResource(bean.LockStatus == 1 ? R.drawable.doorlock_on : R.drawable.doorlock_off);
            holder.swipeMenuLayout.setSwipeEnable(true);
        }
        // Concatenating with an empty string shows a null name as the text "null" instead of
        // throwing.
        holder.name.setText("" + bean.DoorLockName);
        holder.rightIcon.setImageResource(bean.Enable ? R.drawable.icon_open : R.drawable.icon_off);
        ((TextView) holder.delete.findViewById(R.id.slide_delete_tv)).setText(FunSDK.TS("Delete"));
        // Listeners are reattached on every bind so a recycled row reports its current position.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view, position);
                }
            }
        });
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onLongClick(view, position);
                }
                // Returns true even without a listener, so the long press is always consumed.
                return true;
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelete(view, position);
                }
                // The swipe menu closes after the delete callback, whether or not a listener is
                // set.
                holder.swipeMenuLayout.quickClose();
            }
        });

        holder.rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onStatusClick(view, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Child views of one row, created once and stored in its tag by getView.
     */
    class ViewHolder {
        LinearLayout content;
        LinearLayout delete;
        SwipeMenuLayout swipeMenuLayout;
        ImageView leftIcon;
        ImageView rightIcon;
        TextView name;
    }
}
