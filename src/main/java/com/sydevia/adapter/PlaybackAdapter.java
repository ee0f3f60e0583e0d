/*
 * Feeds a RecyclerView with TimeBlockView items. onBindViewHolder sizes each item to mScreenWidth
 * / mCount pixels and hands it the row's "data", "time" and mTimeUnit, and the view then paints
 * its own minutes in onDraw. Clicks report adapter positions through AdapterView listener types
 * with a null parent. onUpdate replaces the rows and block size without notifying, so the caller's
 * notify call is what redraws.
 */
package com.sydevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ui.controls.data.RecordInfo;

import java.util.List;
import java.util.Map;

/**
 * Horizontal time line of one day for PlayBackByTimeModel's rows: each row is one block of
 * timeUnit minutes, screenWidth / count pixels wide, with a tick and its "time" text and the
 * recordings of its minutes as coloured bars. Rows without "data" are the blank padding at both
 * ends. In "data" (char[rows][5]) each char holds two minutes, the low 4 bits the earlier one;
 * the 4-bit code picks the colour in RecordInfo.color_type (0 nothing recorded).
 */
public class PlaybackAdapter extends RecyclerView.Adapter<PlaybackAdapter.ViewHolder> {

    private List<Map<String, Object>> mList;
    private int mScreenWidth;
    private int mCount;
    /**
     * Minutes in one block; each item's onDraw divides its width by this.
     */
    private int mTimeUnit;
    private AdapterView.OnItemClickListener mClickListener;
    private AdapterView.OnItemLongClickListener mLongClickListener;
    private Activity mActivity;

    public PlaybackAdapter(Activity activity, List<Map<String, Object>> list, int screenWidth, int count, int timeUnit) {
        mActivity = activity;
        mList = list;
        mScreenWidth = screenWidth;
        mCount = count;
        mTimeUnit = timeUnit;
    }

    /** New rows and block size; the caller then calls notifyDataSetChanged. */
    public void onUpdate(List<Map<String, Object>> list, int count, int timeUnit) {
        mList = list;
        mCount = count;
        mTimeUnit = timeUnit;
    }

    /** Taps report the row position as position and id; parent is null. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItmLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(new TimeBlockView(mActivity));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a row that moved after binding reports
                // where it is now, and a row being removed is ignored.
                int pos = holder.getAdapterPosition();
                if (mClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mClickListener.onItemClick(null, v, pos, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                // A long click is consumed only when a listener exists and returns true.
                return mLongClickListener != null && pos != RecyclerView.NO_POSITION
                        && mLongClickListener.onItemLongClick(null, v, pos, pos);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, Object> row = mList.get(position);
        TimeBlockView block = (TimeBlockView) holder.itemView;
        // Example: screen width 1080 with count 6 gives 180 px; a count of 0 is treated as 1,
        // giving the full width.
        block.setLayoutParams(new RecyclerView.LayoutParams(mScreenWidth / Math.max(1, mCount),
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding rows have no "data", so their view draws nothing at all.
        block.set((char[][]) row.get("data"), (String) row.get("time"), mTimeUnit);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** One block of the time line. */
    static class TimeBlockView extends View {
        private char[][] mData;
        private String mTime;
        private int mMinutes;
        private Paint mLinePaint, mTextPaint, mRecordPaint;

        TimeBlockView(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            mLinePaint = new Paint();
            mLinePaint.setColor(0xff9e9e9e);
            mLinePaint.setStrokeWidth(density);
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(0xff616161);
            mTextPaint.setTextSize(10 * density);
            mRecordPaint = new Paint();
        }

        void set(char[][] data, String time, int minutes) {
            mData = data;
            mTime = time;
            mMinutes = minutes;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn without data, so padding rows show neither tick nor text.
            if (mData == null || mMinutes <= 0) {
                return;
            }
            int w = getWidth(), h = getHeight();
            // Bars fill the band from 45% to 85% of the height, e.g. 45 to 85 px when h is 100.
            float barTop = h * 0.45f, barBottom = h * 0.85f;
            for (int m = 0; m < mMinutes; m++) {
                // Ten minutes per data row and two per char: minute 23 gives row 2, k 3, char
                // index 1 and its high 4 bits.
                int row = m / 10, k = m % 10;
                // Minutes past the end of the data arrays are skipped.
                if (row >= mData.length || mData[row] == null || k / 2 >= mData[row].length) {
                    continue;
                }
                int code = k % 2 == 0 ? mData[row][k / 2] & 0x0F : (mData[row][k / 2] & 0xF0) >> 4;
                // Code 0 means nothing recorded, and codes beyond color_type are skipped as well.
                if (code <= 0 || code >= RecordInfo.color_type.length) {
                    continue;
                }
                mRecordPaint.setColor(RecordInfo.color_type[code]);
                // Minute m spans w*m/mMinutes to w*(m+1)/mMinutes; with w 180 and 10 minutes,
                // minute 3 runs from 54 to 72.
                canvas.drawRect(w * m / (float) mMinutes, barTop, w * (m + 1) / (float) mMinutes, barBottom, mRecordPaint);
            }
            // A tick at the left edge runs from the top down to the bar band, and a base line
            // crosses the block at the bars' bottom.
            canvas.drawLine(0, 0, 0, barTop, mLinePaint);
            canvas.drawLine(0, barBottom, w, barBottom, mLinePaint);
            if (mTime != null) {
                // The text starts three stroke widths (three dp) from the tick, with its baseline
                // one text size down, so it sits at the top of the block.
                canvas.drawText(mTime, mLinePaint.getStrokeWidth() * 3, mTextPaint.getTextSize(), mTextPaint);
            }
        }
    }
}
