/*
 * Lists sensor devices by name for the preset being edited. The sensor whose DevID equals the
 * preset's linkedSensor is colored in the theme color, and the rest use the default text color. A
 * tap resolves the tapped row at click time and hands its position and SensorDevCfgList entry to
 * the registered OnSensorClickListener.
 */
package com.sydevia.devset.preset.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.sdk.bean.SensorDevCfgList;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;
import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.List;

/**
 * Preset Sensor列表适配器
 */
public class SensorRecycAdapter extends RecyclerView.Adapter<SensorRecycAdapter.ViewHolder> {
    private List<SensorDevCfgList> datas;
    private Context context;
    private PresetBean presetBean;

    public SensorRecycAdapter(Context context, PresetBean currentPreset, List<SensorDevCfgList> datas) {
        this.context = context;
        this.presetBean = currentPreset;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_list_select_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The leading spaces indent the name inside the row's title.
        String title = "     " + datas.get(position).DevName;
        holder.listSelectItem.setTitle(title);
        // Checked on every bind, so a recycled row gets its color set again rather than keeping
        // the previous row's color.
        if (datas.get(position).DevID.equals(presetBean.linkedSensor)) {
            holder.listSelectItem.setTitleColor(context.getResources().getColor(com.ui.libs.R.color.theme_color));
        }else {
            holder.listSelectItem.setTitleColor(context.getResources().getColor(R.color.default_selected_text_color));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ListSelectItem listSelectItem;

        public ViewHolder(View itemView) {
            super(itemView);
            listSelectItem = (ListSelectItem) itemView.findViewById(R.id.lsi_item);
            // The listener is attached once per holder; the row it refers to is looked up on each
            // click, not fixed at creation.
            listSelectItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSensorClick();
                }
            });
        }

        public void onSensorClick() {
            int pos = getAdapterPosition();
            // NO_POSITION means the holder is not bound to a row, for example while its item is
            // being removed, so the click is dropped.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if(listener != null){
                listener.onClick(pos,datas.get(pos));
            }
        }
    }

    private OnSensorClickListener listener;
    public void setOnSensorClickListener(OnSensorClickListener l){
        this.listener = l;
    }

    public interface OnSensorClickListener{
        void onClick(int pos,SensorDevCfgList sensor);
    }
}
