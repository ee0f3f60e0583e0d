/*
 * Shows a list of accounts with single selection: each row shows the username and marks the row at
 * selectedPos, and row clicks go to one listener set by the owner. The owner decides the selection
 * and pushes it back with setSelectedPosition, which rebinds every row.
 */
package com.sydevia.devset.IDR.Contacts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ui.controls.ListSelectItem;
import com.xm.csee.R;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {

    /**
     * Held by reference, so changes the owner makes to this list show up on the next bind.
     */
    private List<UserInfo> datas;
    private OnItemClickListener l;
    /**
     * -1 means no row is selected.
     */
    private int selectedPos = -1;

    public ContactListAdapter(List<UserInfo> datas) {
        this.datas = datas;
    }

    public List<UserInfo> getDatas() {
        return datas;
    }

    public void setSelectedPosition(int pos){
        selectedPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectedPosition(){
        return selectedPos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.idrset_contracts_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String str = datas.get(position).username;
        holder.item.setTitle(str);
        // Right image state 1 marks the selected row and 0 every other, redrawn on each bind.
        holder.item.setRightImage(position == selectedPos ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ListSelectItem item;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.contacts_item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l != null){
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                        // being removed or laid out.
                        l.onItemClick(v,getAdapterPosition());
                    }
                }
            });
            item.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
                @Override
                public void onClick(ListSelectItem parent, View v) {
                    // Tapping the right image replays a click on the whole item, so it reaches the
                    // same item listener.
                    parent.performClick();
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener l){
        this.l = l;
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int pos);
    }
}
