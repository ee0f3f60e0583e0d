package com.sydevia.devset.IDR.intervalManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of the time between interval wake-ups. The host opens it at the current interval with
 * updateIntervalTime; the title's right button hands the choice (in minutes) to the host's
 * OnIntervalTimeSetListener and closes the page, the left button closes it unchanged.
 */
public class IntervalTimeSetFragment extends BaseFragment {

    /** Offered intervals in minutes; a device value not among them is added in its place. */
    private static final int[] INTERVALS = {30, 60, 120, 180, 360, 720, 1440};

    private ListView mListView;
    private List<Integer> mMinutes = new ArrayList<>();
    private int mInterval = INTERVALS[1];

    public static IntervalTimeSetFragment newInstances() {
        return new IntervalTimeSetFragment();
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.idr_interval_time_set_fra, container, false);
        XTitleBar title = root.findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                getFragmentManager().popBackStack();
            }
        });
        title.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                int checked = mListView.getCheckedItemPosition();
                if (checked >= 0 && mActivity instanceof OnIntervalTimeSetListener) {
                    ((OnIntervalTimeSetListener) mActivity).onIntervalTime(mMinutes.get(checked));
                }
                getFragmentManager().popBackStack();
            }
        });
        mListView = root.findViewById(R.id.interval_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        showIntervals();
        return root;
    }

    /** The interval in minutes to open at; may come before or after the view exists. */
    public void updateIntervalTime(int minutes) {
        mInterval = minutes;
        if (mListView != null) {
            showIntervals();
        }
    }

    private void showIntervals() {
        mMinutes.clear();
        for (int m : INTERVALS) {
            mMinutes.add(m);
        }
        if (mInterval > 0 && !mMinutes.contains(mInterval)) {
            int i = 0;
            while (i < mMinutes.size() && mMinutes.get(i) < mInterval) {
                i++;
            }
            mMinutes.add(i, mInterval);
        }
        List<String> labels = new ArrayList<>();
        for (int m : mMinutes) {
            // The host's own format: whole hours from an hour up, minutes otherwise.
            labels.add(m < 60 || m % 60 != 0 ? m + FunSDK.TS("minute") : m / 60 + FunSDK.TS("hour"));
        }
        mListView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_single_choice, labels));
        int index = mMinutes.indexOf(mInterval);
        if (index >= 0) {
            mListView.setItemChecked(index, true);
        }
    }
}
