package com.sydevia.devset.preset.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of preset thumbnails, one view per page from the caller's list. A page being removed is
 * taken by its own view, since the list may have been rebuilt in the meantime.
 */
public class PresetViewPagerAdapter extends PagerAdapter {

    private List<View> mViews;

    public PresetViewPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mViews.get(position);
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // A page no longer in the list goes; kept pages stay where they are.
        int index = mViews.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
