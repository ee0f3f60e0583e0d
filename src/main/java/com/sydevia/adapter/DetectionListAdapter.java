/*
 * Binds a list of GetAllDevListBean entries into swipeable rows showing a type icon with an unread
 * badge, a name, optional tips and a right-hand status icon. getView reuses inflated rows through
 * a ViewHolder kept as the view tag. It reassigns every click listener on each bind, so callbacks
 * report the row's current position to the registered OnDetectionListener. updateLeftImg and
 * updateRightImg change a bean's isLinked or Status flag and trigger a redraw, which getView turns
 * into the left image and the right icon. initImgRes chooses the icon pair for each DevType, and
 * the shared res field is read right after that call.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.bean.GetAllDevListBean;
import com.ui.swipemenulib.SwipeMenuLayout;
import com.xm.csee.R;
import com.sydevia.widget.BadgeView;

import java.util.List;

public class DetectionListAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater layoutInflater;
    private List<GetAllDevListBean> data;
    private boolean isLinked = true;
    /**
     * Icon pair for the row being bound: index 0 is the unlinked image and index 1 the linked one.
     * Every initImgRes call rebuilds it, so it only holds meaningful values right after that call.
     */
    private int res[];
    /**
     * Receives row, status, delete and long-click events; every callback checks it for null, so
     * the adapter works without one.
     */
    private OnDetectionListener listener;

    public void setOnDetectionListener(OnDetectionListener listener) {
        this.listener = listener;
    }

    public DetectionListAdapter(Context context, List<GetAllDevListBean> data) {
        this.context = context;
        // The caller's list is stored by reference, so edits made to it, or made through
        // updateLeftImg and updateRightImg, appear after notifyDataSetChanged.
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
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
        // Ids are positions, so they change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their child views cached in a ViewHolder. The BadgeView
        // is created only here, attached to the left icon, and reused for every later bind of this
        // row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.simplify_select_item, parent, false);
            holder.swipeMenuL = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_menu_l);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.item_ll);
            holder.iv = (ImageView) convertView.findViewById(R.id.item_left_iv);
            holder.name = (TextView) convertView.findViewById(R.id.item_left_title);
            holder.tips = (TextView) convertView.findViewById(R.id.item_left_tips);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.item_right_iv);
            holder.delete = (LinearLayout) convertView.findViewById(R.id.slide_delete);
            holder.badgeView = new BadgeView(context);
            holder.badgeView.setTargetView(holder.iv);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        //data Data initialization
        GetAllDevListBean bean = data.get(position);
        initLeftImage(holder, bean);
        if (!TextUtils.isEmpty(bean.tips)) {
            holder.tips.setVisibility(View.VISIBLE);
            holder.tips.setText(bean.tips + "");
        } else
            holder.tips.setVisibility(View.GONE);
        holder.name.setText(bean.DevName);
        // Because the icon is made visible here, the visibility test below always passes and only
        // the DevType check decides whether the icon is clickable.
        holder.rightIcon.setVisibility(View.VISIBLE);

        // Type 6881280 shows a next arrow instead of an on/off state; every other type shows
        // icon_open when Status is true and icon_off otherwise.
        if (bean.DevType == 6881280) {
            holder.rightIcon.setImageResource(R.drawable.icon_next);
        } else if (bean.Status) {
            holder.rightIcon.setImageResource(R.drawable.icon_open);
        } else
            holder.rightIcon.setImageResource(R.drawable.icon_off);
        // Rows with DevType 0 cannot be swiped open, so their delete action cannot be reached.
        if (bean.DevType == 0)
            holder.swipeMenuL.setSwipeEnable(false);
        else
            holder.swipeMenuL.setSwipeEnable(true);
        TextView delete = (TextView) holder.delete.findViewById(R.id.slide_delete_tv);
        delete.setText(FunSDK.TS("Delete"));
        // Final copy so the anonymous listener can close this row's swipe menu after reporting the
        // delete.
        final ViewHolder mHolder = holder;
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDelete(v, position);
                mHolder.swipeMenuL.quickClose();
            }
        });
        //right image event
        if (holder.rightIcon.getVisibility() == View.VISIBLE
                && bean.DevType != 6881280) {
            holder.rightIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onStatusClick(v, position);
                }
            });
        } else {
            // Android's setOnClickListener marks the view clickable even for a null listener, so
            // setClickable(false) is needed to keep the icon from swallowing taps meant for the
            // row.
            holder.rightIcon.setOnClickListener(null);
            holder.rightIcon.setClickable(false);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v, position);
            }
        });

        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onLongClick(v, position);
                // Returning false leaves the long press unconsumed, so the normal click may also
                // fire when the finger lifts.
                return false;
            }
        });

        return convertView;
    }

    /**
     * Picks the linked or unlinked image for the bean's type and sets the badge to msgCount; for
     * example, DevType 5 with isLinked true shows dev_big_eye_on.
     */
    private void initLeftImage(ViewHolder holder, GetAllDevListBean bean) {
        initImgRes(bean);
        holder.iv.setImageResource(bean.isLinked ? res[1] : res[0]);

        // Unread message count
        holder.badgeView.setBadgeCount(bean.msgCount);
    }

    /**
     * pos must be a valid index into the list; every visible row is rebound, not just this one.
     */
    public void updateLeftImg(boolean isLinked, int pos) {
        data.get(pos).isLinked = isLinked;
        notifyDataSetChanged();
    }

    /**
     * Updates Status so the next bind shows icon_open or icon_off; this has no visible effect for
     * type 6881280, whose icon is always the arrow.
     */
    public void updateRightImg(boolean isOpen, int pos) {
        data.get(pos).Status = isOpen;
        notifyDataSetChanged();
    }

    /**
     * left View
     */
    private void initImgRes(GetAllDevListBean bean) {
        int type = bean.DevType;
        res = new int[2];//img
        // Types not listed leave both entries at 0.
        switch (type) {
            case 0:// center
                res[0] = R.drawable.dev_remote_machine_on;
                res[1] = R.drawable.dev_remote_machine_on;
                break;
            case 5:// doorbell
                res[0] = R.drawable.dev_big_eye;
                res[1] = R.drawable.dev_big_eye_on;
                break;
            case 7://Remote controller
                res[0] = R.drawable.dev_remote_machine;
                res[1] = R.drawable.dev_remote_machine_on;
                break;
            case 11://Yellow man
                res[0] = R.drawable.dev_yellow_man;
                res[1] = R.drawable.dev_yellow_man_on;
                break;
            case 6881280://doorman
                res[0] = R.drawable.dev_button_on;
                res[1] = R.drawable.dev_button_on;
                break;

            case 7208960://Door opening sensor
                res[0] = R.drawable.dev_door_sensor;
                res[1] = R.drawable.dev_door_sensor_on;
                break;
            case 7274496:// An infrared sensor (alarm)
                res[0] = R.drawable.dev_human_induction;
                res[1] = R.drawable.dev_human_induction_on;
                break;
            case 7340032:// Water immersion sensor (alarm)
                res[0] = R.drawable.dev_light_rain;
                res[1] = R.drawable.dev_light_rain_on;
                break;
            case 7405568:// environmental sensor
                res[0] = R.drawable.dev_environmental_sensor;
                res[1] = R.drawable.dev_environmental_sensor_on;
                break;
            case 7471104:// Gas sensor (alarm)
                res[0] = R.drawable.dev_gas_sensor;
                res[1] = R.drawable.dev_gas_sensor_on;
                break;
            case 7536640:// Smoke alarm (alarm)
                res[0] = R.drawable.dev_smoke_sensor;
                res[1] = R.drawable.dev_smoke_sensor_on;
                break;
        }
    }

    /**
     * Per-row cache of child views, stored as the row's tag.
     */
    class ViewHolder {
        LinearLayout layout;
        ImageView iv;
        TextView name;
        TextView tips;
        ImageView rightIcon;
        LinearLayout delete;
        BadgeView badgeView;
        SwipeMenuLayout swipeMenuL;
    }

    /**
     * Each callback gets the clicked view and the adapter position of its row.
     */
    public interface OnDetectionListener {
        void onClick(View v, int position);

        void onStatusClick(View v, int position);

        void onDelete(View v, int position);

        void onLongClick(View v, int position);
    }


}
