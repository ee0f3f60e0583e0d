package com.sydevia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sydevia.xinterface.ViewFactory;

/**
 * Endless pager of calendar months. Item Integer.MAX_VALUE / 2 is month offset 0; each page is
 * made by the factory with its month offset, e.g. item MAX / 2 - 1 asks for offset -1. When the
 * factory has no view yet (null), an empty page stands in and is asked for again on the next
 * notifyDataSetChanged.
 */
public class CalendarPagerAdapter extends PagerAdapter {

    private final ViewFactory mFactory;

    public CalendarPagerAdapter(ViewFactory factory) {
        mFactory = factory;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mFactory.makeView(position - Integer.MAX_VALUE / 2);
        if (page == null) {
            page = new View(container.getContext());
            page.setTag(this);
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
        // Stand-in pages are replaced, real month pages are kept.
        return ((View) object).getTag() == this ? POSITION_NONE : POSITION_UNCHANGED;
    }
}
