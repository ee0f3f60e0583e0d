/*
 * Shows one page of a preset list as a grid of four slots. The page number given at construction
 * offsets every slot into the list, and slots past its end appear as empty numbered frames. Filled
 * slots show the preset's name and its picture, loaded from a local file through Universal Image
 * Loader. Taps and long presses on filled slots go to the OnItemClickListener with both the slot
 * and the list index.
 */
package com.sydevia.devset.preset.Adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xm.csee.R;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.widget.BadgeImageView;

import java.util.List;

public class PresetRecycAdapter extends RecyclerView.Adapter<PresetRecycAdapter.ViewHolder> {
    /**
     * Built once in the constructor: caches decoded bitmaps in memory, decodes as RGB_565, and
     * shows monitor_bg when the path is empty or the load fails.
     */
    private DisplayImageOptions options;
    private List<PresetBean> datas;
    private int currentIndex;
    public static final int ITEM_SIZE = 4;

    public PresetRecycAdapter(List<PresetBean> datas, int currentIndex) {
        this.datas = datas;
        this.currentIndex = currentIndex;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.monitor_bg)
                .showImageOnFail(R.drawable.monitor_bg).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_img_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Resets the frame first so a recycled holder does not keep the previous slot's picture
        // while the new one loads.
        holder.img.setImageResource(R.drawable.bg_stroke_gray);
        // Example: page 2, slot 1 gives 2 * 4 + 1 = 9, so the badge reads 10, and the preset at
        // index 9 is shown only if the list has more than nine entries.
        final int datasPos = currentIndex * PresetRecycAdapter.ITEM_SIZE + position;
        holder.img.setText("" + (datasPos + 1));
        if (datasPos >= datas.size()) {
            holder.name.setVisibility(View.GONE);
            holder.img.setImageResource(R.drawable.bg_stroke_gray);
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(datas.get(datasPos).name);
            String imgPath = datas.get(datasPos).imgPath;
            loadImg(holder.img, imgPath);
        }
        holder.img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press by returning true when no listener is set or the slot is
                // empty; otherwise the listener's result is returned.
                return listen != null && datasPos < datas.size() ? listen.longClick(position, datasPos) : true;
            }
        });
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listen != null && datasPos < datas.size()) listen.click(position, datasPos);
            }
        });
    }

    private void loadImg(final ImageView img, String imgPath) {
        // Wraps the plain path in a file URI, the scheme form the loader reads; 320x240 is the
        // target size it decodes towards.
        String fileUrl = ImageDownloader.Scheme.FILE.wrap(imgPath);
        ImageLoader.getInstance().loadImage(fileUrl,
                new ImageSize(320, 240), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        img.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                                View view, FailReason failReason) {
                        img.setImageResource(R.drawable.monitor_bg);
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Always four slots, however many presets exist, so empty slots still render.
        return ITEM_SIZE;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        BadgeImageView img;
        TextView name;

        public ViewHolder(final View itemView) {
            super(itemView);
            img = (BadgeImageView) itemView.findViewById(R.id.img_item);
            name = (TextView) itemView.findViewById(R.id.name_item);
        }

        /**
         * Same slot-to-index mapping as onBindViewHolder, but it takes the holder's adapter
         * position at the moment it is called.
         */
        public void click() {
            int itemPos = getAdapterPosition();
            int dataPos = (currentIndex * ITEM_SIZE) + itemPos;
            if (listen != null && dataPos < datas.size()) listen.click(itemPos, dataPos);
        }
    }

    private OnItemClickListener listen;

    public void setOnClickListener(OnItemClickListener l) {
        this.listen = l;
    }

    /**
     * position is the slot on the current page (0 to 3); dataPos is the index into the preset
     * list.
     */
    public interface OnItemClickListener {
        void click(int position, int dataPos);

        boolean longClick(int position, int dataPos);
    }
}
