/*
 * Binds a list of door-lock users to swipeable rows. Each row is titled with a prefix plus its
 * 1-based position and shows the user's nickname on the right. Row taps, long taps and
 * delete-button taps are passed to one OnItemClickLs listener along with the row's adapter
 * position. The list is held by reference, so a caller that changes it must notify the adapter
 * itself.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.mobile.base.BaseActivity;
import com.ui.controls.ListSelectItem;
import com.ui.swipemenulib.SwipeMenuLayout;
import com.xm.csee.R;

import java.util.List;

public class ContactsPowerAdapter extends RecyclerView.Adapter<ContactsPowerAdapter.ViewHolder> {
    //条目名称前缀
    String titlePrefix = "";
    private List<DoorLockAuthManageBean.UserListBean.UserBean> data;
    /**
     * Controls whether rows can be swiped open to reveal the delete button; each setter calls
     * notifyDataSetChanged so visible rows rebind with the new value.
     */
    private boolean canSlideDelete = true;

    /**
     * Replaces the held list reference and redraws every row.
     */
    public void setData(List<DoorLockAuthManageBean.UserListBean.UserBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public String getTitlePrefix() {
        return titlePrefix;
    }

    public void setTitlePrefix(String titlePrefix) {
        this.titlePrefix = titlePrefix;
        notifyDataSetChanged();
    }

    public boolean isCanSlideDelete() {
        return canSlideDelete;
    }

    public void setCanSlideDelete(boolean canSlideDelete) {
        this.canSlideDelete = canSlideDelete;
        notifyDataSetChanged();
    }

    public ContactsPowerAdapter(List<DoorLockAuthManageBean.UserListBean.UserBean> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doorlock_contact_power_item, parent, false);
        BaseActivity.InitItemLaguage((ViewGroup) v);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SwipeMenuLayout sml = (SwipeMenuLayout) holder.itemView;
        // Set on every bind because recycled holders may carry the value from an earlier bind.
        sml.setSwipeEnable(canSlideDelete);
        DoorLockAuthManageBean.UserListBean.UserBean bean = data.get(position);
        // With prefix "Fingerprint", position 0 reads "Fingerprint1". Numbers follow the current
        // position, so rows are renumbered after a removal once they rebind.
        holder.lsi.setTitle(titlePrefix + (position + 1));
        holder.lsi.setRightText(bean.NickName);
    }

    @Override
    public int getItemCount() {
        // data must be non-null; the constructor and setData store whatever they are given.
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ListSelectItem lsi;
        public TextView delete;

        /**
         * Listeners are attached once per holder, and getAdapterPosition is read at click time so
         * it matches the row's current place. It can be RecyclerView.NO_POSITION while the row is
         * being removed.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            lsi = itemView.findViewById(R.id.item);
            delete = itemView.findViewById(R.id.delete);
            lsi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l != null) {
                        l.onClick(v, getAdapterPosition());
                    }
                }
            });
            lsi.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
                @Override
                public void onClick(ListSelectItem parent, View v) {
                    parent.performClick();
                }
            });
            lsi.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (l != null) {
                        l.onLongClick(v, getAdapterPosition());
                    }
                    // The long click is always consumed, even with no listener set, so a normal
                    // click does not follow it.
                    return true;
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l != null) {
                        l.onDeleteClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Single listener for all rows; while it is null, taps are ignored.
     */
    private OnItemClickLs l;

    public void setOnItemClickLs(OnItemClickLs l) {
        this.l = l;
    }

    public interface OnItemClickLs {
        void onClick(View v, int pos);

        void onLongClick(View v, int pos);

        void onDeleteClick(View v, int pos);
    }
}
