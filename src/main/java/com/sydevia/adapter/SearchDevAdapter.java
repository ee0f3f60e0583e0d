/*
 * Lists devices found by a network search, one row each, showing host name, serial number and IP
 * address. updateData swaps in a whole list of SDK_CONFIG_NET_COMMON_V2 entries and triggers a
 * redraw. Until it receives a non-null list, getCount returns zero. getItem and getItemId return
 * null and 0 for every position.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.xm.csee.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class SearchDevAdapter extends BaseAdapter {

    private Context mContext;

    public SearchDevAdapter(
            Context mContext
    ) {
        super();
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // devlist stays null until updateData first receives a non-null list.
        return devlist == null ? 0 : devlist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext)
                    .inflate(R.layout.item_search_device, null);

            viewHolder.devname_tv = (TextView) convertView.findViewById(R.id.devname_tv);
            viewHolder.ip_sn_tv = (TextView) convertView.findViewById(R.id.ip_sn_tv);
            viewHolder.ip = (TextView) convertView.findViewById(R.id.ip_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // If G.ToString yields null, the row falls back to the translated "devname" label.
        String devname = G.ToString(devlist.get(position).st_00_HostName);
        if (devname != null) {
            viewHolder.devname_tv.setText(devname);
        } else {
            viewHolder.devname_tv.setText(FunSDK.TS("devname"));
        }
        String sn = G.ToString(devlist.get(position).st_14_sSn);
        viewHolder.ip_sn_tv.setText(sn);
        // getIp on the host IP field supplies the address text shown for the row.
        viewHolder.ip.setText(devlist.get(position).st_01_HostIP.getIp());

        return convertView;
    }


    private List<SDK_CONFIG_NET_COMMON_V2> devlist;

    /**
     * A null argument is ignored, which keeps the previous list and skips the redraw.
     */
    public void updateData(List<SDK_CONFIG_NET_COMMON_V2> devinfolist) {
        if (devinfolist != null) {
            // 数据装换，本地只保留一份数据
            SoftReference<List<SDK_CONFIG_NET_COMMON_V2>> sr =
                    new SoftReference<List<SDK_CONFIG_NET_COMMON_V2>>(devinfolist);
            if (sr != null) {
                // The parameter still holds a strong reference, so get() returns that same list.
                // Either way devlist ends up as the caller's list itself, not a copy.
                devlist = sr.get();
                if (devlist == null) {
                    devlist = devinfolist;
                }
                notifyDataSetChanged();
            }
        }
    }

    class ViewHolder {
        TextView devname_tv;
        TextView ip_sn_tv;
        TextView ip;
    }
}
