/*
 * Sorts a list of ItemBean entries newest first and inserts a type-1 header bean before the first
 * item of each day, so a RecyclerView shows day-grouped content. originDatas keeps the caller's
 * items, wrapedDatas is the displayed list with headers, and headChildCounts holds the number of
 * items under each day. deleteItems and addItem edit both lists in place and keep the counts in
 * step, dropping a header when its count reaches zero and adding one for a new day. Subclasses
 * supply the view holder for the type-0 items, and a GridLayoutManager is made to stretch headers
 * across the full row.
 */
package com.sydevia.fragment.mediafragment.timeheaderrecycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xm.csee.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 带时间头的RecyclerView的抽象适配器
 * 导出了两个抽象方法:onCreateNormalViewHolder、onBindNormalViewHolder
 */

public abstract class TimeHeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //originDatas为原始数据，wrapedDatas为插入了时间头后用于展示的数据
    protected List<ItemBean> originDatas;
    /**
     * Built by wrapDatas as a copy, so inserting headers never touches originDatas; view types and
     * positions come from this list.
     */
    protected List<ItemBean> wrapedDatas;
    /**
     * Keyed by getModifyDays(); a missing key reads as 0.
     */
    private SparseIntArray headChildCounts = new SparseIntArray();//对应一个时间头之下对应的item数量

    public TimeHeaderRecyclerAdapter(List<ItemBean> datas) {
        originDatas = datas;
        wrapedDatas = wrapDatas(originDatas);
    }

    /**
     * Replaces both lists and redraws everything. The counts are rebuilt by wrapDatas.
     */
    public void setData(List<ItemBean> datas) {
        originDatas = datas;
        wrapedDatas = wrapDatas(originDatas);
        notifyDataSetChanged();
    }

    public List<ItemBean> wrapDatas(List<ItemBean> datas) {
        List<ItemBean> data = new ArrayList<>(datas);
        //1.对列表数据，以修改时间，倒叙排序
        Collections.sort(data, new Comparator<ItemBean>() {
            @Override
            public int compare(ItemBean lhs, ItemBean rhs) {
                if (lhs == rhs) {
                    return 0;
                }
                int retval = 0;
                int lSeconds = lhs.getModifySeconds();
                int lDays = lhs.getModifyDays();
                int rSeconds = rhs.getModifySeconds();
                int rDays = rhs.getModifyDays();
                if (lDays > rDays) {
                    retval = -1;
                } else if (lDays < rDays) {
                    retval = 1;
                } else {
                    if (lSeconds > rSeconds) {
                        retval = -1;
                    } else if (lSeconds < rSeconds) {
                        retval = 1;
                    } else {
                        retval = 0;
                    }
                }
                return retval;
            }
        });

        //2.在列表中插入时间头
        int lastDays = -1;
        // Inserting at i pushes the current item to i + 1. The next pass reaches it again with
        // lastDays already equal to its day, so no second header is added. For days 5, 5, 4 this
        // yields H5, 5, 5, H4, 4.
        for (int i = 0; i < data.size(); i++) {
            // Headers already in the input are skipped and do not reset lastDays.
            if (data.get(i).getType() == 1) continue;//本身是时间头的话，不需要补它
            int currentDays = data.get(i).getModifyDays();
            if (currentDays != lastDays) {//当前的item是一天的第一个，需要插入一个时间头
                ItemBean header = new ItemBean();
                header.setType(1);
                header.setTimes(data.get(i).getTimes());

                data.add(i, header);
            }
            lastDays = currentDays;
        }

        //3.统计每个时间头下面的文件数，用于增加和删除时间头时的判定
        headChildCounts.clear();
        // Only type-0 entries are counted. For items on days 5, 5 and 4 the map ends as {5: 2, 4:
        // 1}.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getType() == 0) {
                int lastCount = headChildCounts.get(data.get(i).getModifyDays());
                headChildCounts.put(data.get(i).getModifyDays(), lastCount + 1);
            }
        }

        return data;
    }

    public List<ItemBean> getOriginDatas() {
        return originDatas;
    }

    public List<ItemBean> getDatas() {
        return wrapedDatas;
    }

    /**
     * @param deleteItems 删除的数据
     */
    public void deleteItems(List<ItemBean> deleteItems) {
        // Headers to drop are collected first and removed after the loop.
        List<ItemBean> deleteHeader = new ArrayList<>();
        for (int i = 0; i < deleteItems.size(); i++) {
            ItemBean bean = deleteItems.get(i);
            // Callers may pass only content items; a header here is a programming error and
            // throws.
            if (bean.getType() == 1) {
                throw new RuntimeException("i = " + i + ";该位置是时间头，不会由外部调用删除，检查代码");
            }
            originDatas.remove(bean);
            wrapedDatas.remove(bean);
            // A count of zero or less means the item was never counted for its day, so the method
            // throws instead of going negative.
            int count = headChildCounts.get(bean.getModifyDays());
            if (count <= 0) {
                throw new RuntimeException(bean.toString() + ",该天内的文件数count = " + count + ";正常情况下不可能<=0的，检查代码错误");
            }
            count -= 1;
            headChildCounts.put(bean.getModifyDays(), count);
            // When the last item of a day goes, the first header in wrapedDatas whose
            // getModifyDays matches is queued for removal.
            if (count == 0) {//当且仅当一个时间头下面的items为0个时才进行删除（UI逻辑）
                for (int j = 0; j < wrapedDatas.size(); j++) {
                    if ((wrapedDatas.get(j).getType() == 1) && (wrapedDatas.get(j).getModifyDays() == bean.getModifyDays())) {
                        deleteHeader.add(wrapedDatas.get(j));
                        break;//后续可以无需继续遍历了
                    }
                }
            }
        }
        //删除已经没有文件的时间头
        wrapedDatas.removeAll(deleteHeader);

        //刷新
        notifyDataSetChanged();
    }

    /**
     * 增加一项
     */
    public void addItem(ItemBean itemBean) {
        // Headers are created only by the adapter; passing one throws.
        if (itemBean.getType() == 1) {
            throw new RuntimeException("外部不应该会调用添加时间头item，检查错误");
        }
        //1.将该item加入原数据
        originDatas.add(itemBean);
        //2.在wrap的列表中查询是否存在该item的时间头，有的话将该item增加到该时间头之后，没有的话增加一个时间头，并与该item拼接一起添加到列表最前
        for (int i = 0; i < wrapedDatas.size(); i++) {//在wrapedatas中查询该item对应的时间头是否存在
            // If the item's day already has a header, the item goes directly below it, ahead of
            // that day's older items, and only that one row is announced.
            if (wrapedDatas.get(i).getType() == 1 && wrapedDatas.get(i).getModifyDays() == itemBean.getModifyDays()) {//已经存在该时间头
                wrapedDatas.add(i + 1, itemBean);
                headChildCounts.put(itemBean.getModifyDays(), headChildCounts.get(itemBean.getModifyDays()) + 1);

                notifyItemInserted(i + 1);
                return;
            }
        }
        //没找到，说明该item对应的天数不存在，直接加到数据的最前
        ItemBean header = new ItemBean();
        header.setType(1);
        header.setTimes(itemBean.getTimes());

        // For a new day, the header and the item are put at the very top, shifting every existing
        // row down by two; notifyItemRangeInserted(0, 2) matches that shift.
        wrapedDatas.add(0, header);
        wrapedDatas.add(1, itemBean);
        headChildCounts.put(itemBean.getModifyDays(), headChildCounts.get(itemBean.getModifyDays()) + 1);
        notifyItemRangeInserted(0, 2);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 is a header with a shared layout; every other type is left to the subclass.
        if (viewType == 1) {//time头
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_recycler_view_head, parent, false);
            HeaderViewHolder vh = new HeaderViewHolder(v);
            holder = vh;
        } else {
            holder = onCreateNormalViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        long start = System.currentTimeMillis();
        if (getItemViewType(position) == 1) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            int[] times = wrapedDatas.get(position).getTimes();
            // Indexes 0 to 2 of getTimes() are joined with slashes, e.g. {2021, 3, 7, ..} shows
            // "2021/3/7".
            vh.headTv.setText(times[0] + "/" + times[1] + "/" + times[2]);
        } else {
            onBindNormalViewHolder(holder, position);
        }
    }

    protected abstract RecyclerView.ViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindNormalViewHolder(RecyclerView.ViewHolder vh, int position);

    @Override
    public int getItemCount() {
        return wrapedDatas.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The bean's type serves as the view type: 1 for headers, 0 for content.
        return wrapedDatas.get(position).getType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            final int spanCount = manager.getSpanCount();

            // Only for a grid: headers take the whole row and items one cell each, so with 4 spans
            // a header fills a row and up to four items share the next.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == 1 ? spanCount : 1;
                }
            });
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headTv = (TextView) itemView.findViewById(R.id.header_tv);
        }

        TextView headTv;
    }


}
