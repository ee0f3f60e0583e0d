/*
 * Binds each ScanResult to one inflated row through a ViewHolder that is stored as the row's tag,
 * so recycled rows skip the findViewById lookups. getView sets the SSID and picks one of five
 * signal drawables from the absolute dBm level. It shows the lock when
 * XUtils.getEncrypPasswordType of the capabilities string is non-zero. updateData swaps the list
 * reference and notifies the ListView, which then calls getCount and getView again.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.utils.XUtils;
import com.xm.csee.R;

import java.util.List;

/**
 * Rows of scanned Wi-Fi networks: name, a signal icon by strength and a lock on secured networks.
 * A null list shows no rows.
 */
public class WifiListAdapter extends BaseAdapter {

    private List<ScanResult> mList;
    private Context mContext;

    public WifiListAdapter(List<ScanResult> list, Context context) {
        mList = list;
        mContext = context;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void updateData(List<ScanResult> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // With a list present, an out-of-range position throws from List.get.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever updateData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wifi_list, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.wifi_name);
            holder.signal = (ImageView) convertView.findViewById(R.id.wifi_signal);
            holder.lock = (ImageView) convertView.findViewById(R.id.wifi_lock);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder tagged on it when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // No null check is needed here: with a null list getCount is 0, so the ListView asks for
        // no rows.
        ScanResult result = mList.get(position);
        holder.name.setText(result.SSID);
        // level is in dBm: -50 or stronger shows full bars, below -100 none.
        int level = Math.abs(result.level);
        int icon;
        // The tests are strict, so -65 gives 65, which passes 60 but not 70 and selects wifi_ss_2,
        // while exactly -70 also selects wifi_ss_2.
        if (level > 100) {
            icon = R.drawable.wifi_ss_0;
        } else if (level > 70) {
            icon = R.drawable.wifi_ss_1;
        } else if (level > 60) {
            icon = R.drawable.wifi_ss_2;
        } else if (level > 50) {
            icon = R.drawable.wifi_ss_3;
        } else {
            icon = R.drawable.wifi_ss_4;
        }
        holder.signal.setImageResource(icon);
        // INVISIBLE rather than GONE keeps the lock's space, so rows stay aligned.
        holder.lock.setVisibility(XUtils.getEncrypPasswordType(result.capabilities) == 0 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView signal;
        ImageView lock;
    }
}
