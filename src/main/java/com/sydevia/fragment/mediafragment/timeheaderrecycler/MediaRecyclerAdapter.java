/*
 * Concrete time-header adapter that shows media thumbnails with a time caption, play and fisheye
 * badges, and a selection mark used in edit mode. The selection state lives in each
 * MediaItemBean's checked flag, shared by the bind code, the click handler and the bulk methods.
 * setEditMode, editAll and getCheckedItems walk originDatas, while binding and clicks read
 * wrapedDatas by adapter position. Clicks and long clicks are forwarded to an optional
 * OnMediaItemClickListener together with the current edit mode.
 */
package com.sydevia.fragment.mediafragment.timeheaderrecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lib.FunSDK;
import com.mobile.utils.XUtils;
import com.xm.csee.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体文件的RV适配器。主要是增加了编辑效果，可选择
 */

public class MediaRecyclerAdapter extends TimeHeaderRecyclerAdapter {

    public MediaRecyclerAdapter(List<ItemBean> datas) {
        super(datas);
    }

    /**
     * Decides whether item views show the check mark and whether a click toggles the selection.
     */
    private boolean editMode = false;

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Leaving edit mode clears every MediaItemBean's selection, so the next edit session starts
     * empty; a full refresh then hides or shows the marks on all visible cells.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            for (int i = 0; i < originDatas.size(); i++) {
                if (originDatas.get(i) instanceof MediaItemBean) {
                    ((MediaItemBean) originDatas.get(i)).checked = false;
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Header beans are plain ItemBean instances, so the instanceof test keeps them out. The result
     * follows the order of originDatas, not the sorted display order. Outside edit mode it only
     * logs and still scans.
     */
    public List<ItemBean> getCheckedItems() {
        if (!editMode) {
            Log.e("ccy", "当前不是编辑模式，不应该会调用到改方法");
        }
        List<ItemBean> checkedItems = new ArrayList<>();
        for (int i = 0; i < originDatas.size(); i++) {
            if (originDatas.get(i) instanceof MediaItemBean) {
                if (((MediaItemBean) originDatas.get(i)).checked) {
                    checkedItems.add(originDatas.get(i));
                }
            }
        }
        return checkedItems;
    }

    /**
     * Selects or clears every media item. Outside edit mode nothing changes and nothing is
     * refreshed.
     */
    public void editAll(boolean checkAll) {
        if (!editMode) {
            Log.e("ccy", "当前不是编辑模式，不应该会调用到改方法");
        } else {
            for (int i = 0; i < originDatas.size(); i++) {
                if (originDatas.get(i) instanceof MediaItemBean) {
                    ((MediaItemBean) originDatas.get(i)).checked = checkAll;
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_recycler_view_item, parent, false);
        return new NormalViewHolder(v);
    }

    @Override
    protected void onBindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NormalViewHolder) {
            NormalViewHolder vh = (NormalViewHolder) holder;
            ItemBean bean = wrapedDatas.get(position);
            // Indexes 3 to 5 of getTimes() are printed as a zero-padded clock, e.g. {.., 9, 5, 3}
            // gives "09:05:03".
            String time = String.format("%02d:%02d:%02d", bean.getTimes()[3], bean.getTimes()[4], bean.getTimes()[5]);
            vh.content.setText(time);

            if (bean instanceof MediaItemBean) {
                MediaItemBean b = (MediaItemBean) bean;
                vh.playIcon.setVisibility(b.canPlay ? View.VISIBLE : View.GONE);
                vh.fisheyeCover.setVisibility(b.isFish ? View.VISIBLE : View.GONE);
                // In edit mode the mark image reflects the checked flag; otherwise the mark is
                // hidden and the flag is reset, so a bound item never keeps a stale selection once
                // edit mode is off.
                if (editMode) {
                    vh.ivChecked.setVisibility(View.VISIBLE);
                    vh.ivChecked.setImageResource(b.checked ? R.drawable.correct_sel : R.drawable.correct_nor);
                } else {
                    vh.ivChecked.setVisibility(View.GONE);
                    b.checked = false;
                }
            } else {
                vh.playIcon.setVisibility(View.GONE);
                vh.fisheyeCover.setVisibility(View.GONE);
                vh.ivChecked.setVisibility(View.GONE);
            }

            loadImage(vh.image, bean);
        }
    }

    protected void loadImage(ImageView imageView, ItemBean itemBean) {
        String imagePath = itemBean.getPath();
        // Paths ending in these lowercase extensions are loaded directly by Glide. Any other path,
        // including the same extensions in upper case, is first turned into a generated JPEG
        // thumbnail.
        if (!imagePath.endsWith(".mp4") && !imagePath.endsWith(".jpg")
                && !imagePath.endsWith(".jpeg") && !imagePath.endsWith(".bmp")
                && !imagePath.endsWith(".png")) {
            imagePath = getFvideoThumbnail(imageView.getContext(), imagePath);
        }
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pic_bg)
                .error(R.drawable.pic_bg);
        Glide.with(imageView.getContext())
                .load(imagePath).transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(imageView);
    }

    /**
     * Asks FunSDK to write a thumbnail of srcfile into the app directory from
     * XUtils.getAndroidPath and returns its path. For example, "/x/clip.abc" becomes
     * "<dir>/clip.jpg". A nonzero return code gives an empty string instead.
     */
    private String getFvideoThumbnail(Context context, String srcfile) {
        Log.d("ccy", "生成fvideo缩略图");

        File tempFile = new File(srcfile.trim());
        // The file name must contain a dot: with none, lastIndexOf returns -1 and substring(0, -1)
        // throws.
        int i = tempFile.getName().lastIndexOf(".");
        String srcName = tempFile.getName().substring(0, i);
        String strOutFileName = XUtils.getAndroidPath(context) + File.separator + srcName + ".jpg";
        int nRet = FunSDK.GetMediaThumbnail(srcfile, strOutFileName);
        if (nRet != 0)
            strOutFileName = "";
        return strOutFileName;
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {
        public NormalViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_img);
            fisheyeCover = (ImageView) itemView.findViewById(R.id.fish_eye_cover);
            playIcon = (ImageView) itemView.findViewById(R.id.imageViewPlay);
            content = (TextView) itemView.findViewById(R.id.tvContext);
            ivChecked = (ImageView) itemView.findViewById(R.id.ivChecked);
            // getAdapterPosition is read at click time rather than captured at bind time, because
            // later inserts and deletes shift positions; NO_POSITION means the holder is being
            // removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }

                    if (editMode) {
                        // The flag is toggled and the mark image updated in place without
                        // notifying the adapter, so only this cell redraws. The listener then sees
                        // the new state.
                        boolean last = ((MediaItemBean) wrapedDatas.get(pos)).checked;
                        ((MediaItemBean) wrapedDatas.get(pos)).checked = !last;
                        ivChecked.setImageResource(!last ? R.drawable.correct_sel : R.drawable.correct_nor);
                    }
                    if (listener != null) {
                        listener.onClick(v, wrapedDatas.get(pos), pos, editMode);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return true;
                    }

                    if (listener != null) {
                        listener.onLongClick(v, wrapedDatas.get(pos), pos, editMode);
                    }

                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

        ImageView image;
        ImageView fisheyeCover;
        ImageView playIcon;
        TextView content;
        ImageView ivChecked;
    }


    /**
     * Optional; when null, clicks only toggle selection in edit mode.
     */
    private OnMediaItemClickListener listener;

    public void setOnMediaItemClickListener(OnMediaItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMediaItemClickListener {
        void onClick(View v, ItemBean itemBean, int position, boolean editMode);

        void onLongClick(View v, ItemBean itemBean, int position, boolean editMode);
    }

}
