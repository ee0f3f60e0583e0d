/*
 * Feeds a spinner from an array of drawable resource ids. Each row is an ImageView that shows
 * ids[position] and carries that id as its tag. The edit methods replace the array with a new one
 * built by ArrayUtils, then notify the view.
 */
package com.sydevia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.xm.csee.R;

import org.apache.commons.lang3.ArrayUtils;

public class SpinnerAdapter extends BaseAdapter {

	private Activity mActivity;

	int[] ids;

	public SpinnerAdapter(Activity activity, int[] ids) {
		mActivity = activity;
		this.ids = ids;
	}

	public void refresh(int[] ids) {
		this.ids = ids;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ids == null ? 0 : ids.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.monitor_spinner_item, null);
		}
		((ImageView) convertView).setImageResource(ids[position]);
		// The tag lets a caller read the resource id back from the selected view.
		convertView.setTag(ids[position]);
		return convertView;
	}

	public void deleteElement(int index) {
		// A negative index passes this check and makes ArrayUtils.remove throw
		// IndexOutOfBoundsException. The view is notified even when nothing is removed.
		if (index < ids.length) {
			ids = ArrayUtils.remove(ids, index);
		}
		notifyDataSetChanged();
	}
	public void removeElement(int element) {
		// Removes only the first occurrence; an absent element leaves the contents unchanged.
		ids = ArrayUtils.removeElement(ids, element);
		notifyDataSetChanged();
	}
	
	public void insertElement(int element, int position){
		// Duplicates are skipped. A position outside 0 to length makes ArrayUtils.add throw.
		if(ids != null && !ArrayUtils.contains(ids, element)){
			ids = ArrayUtils.add(ids, position, element);
		}
		notifyDataSetChanged();
	}
	
	public int getElement(int position){
		// Returns -1 for a null array or a position past the end; a negative position is not
		// checked and throws.
		return ids != null && position < ids.length ? ids[position] : -1;
	}
}
