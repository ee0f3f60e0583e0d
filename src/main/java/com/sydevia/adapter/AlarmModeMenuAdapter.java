/*
 * Drives a drop-down menu of alarm modes whose rows show an icon, a title field and a content
 * text, and slides the attached ListView in and out. The row at position 2 is the custom entry.
 * Tapping its title turns on canEdit, which rebinds the rows so only that title becomes focusable
 * and shows the keyboard. Confirming with Done or Enter turns editing off and reports the new name
 * to the listener. openMenu and closeMenu animate translationY, refuse to start while either
 * animation runs, and update isClosed; setListView must be called before opening, closing or
 * adding items.
 */
package com.sydevia.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.sdk.bean.AlarmModeMenuBean;
import com.xm.csee.R;

import java.util.List;

public class AlarmModeMenuAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater layoutInflater;
	private List<AlarmModeMenuBean> data;
	/**
	 * isClosed turns false when the open animation starts and true when the close animation ends;
	 * canEdit controls whether row 2's title can be edited.
	 */
	public boolean isClosed = true;
	public boolean canEdit = false;
	/**
	 * Holds the holder of the row most recently bound in getView; changeEditable reads it.
	 */
	private ViewHolder vh;
	private OnMenuClickListener l;
	private ListView lv;
	private ObjectAnimator openAnim;
	private ObjectAnimator closeAnim;
	public AlarmModeMenuAdapter(Context context,List<AlarmModeMenuBean> data){
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setOnMenuClickListener(OnMenuClickListener l){
		this.l = l;
	}

	/**
	 * Rebinds only on a real change, so repeated calls with the same value do not refresh the
	 * list.
	 */
	public void setCanEditable(boolean flag){
		if (canEdit != flag){
			canEdit = flag;
			notifyDataSetChanged();
		}
	}

	public void setListView(ListView lv){
		this.lv = lv;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = layoutInflater.inflate(R.layout.item_alarm_mode_menu , parent , false);
			vh = new ViewHolder();
			vh.iv = convertView.findViewById(R.id.left_iv);
			vh.edTitle = convertView.findViewById(R.id.left_ed);
			vh.content = convertView.findViewById(R.id.right_tv);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.iv.setImageResource(data.get(position).icon);
		vh.edTitle.setText("" + data.get(position).title);
		vh.content.setText("" + data.get(position).content);

		//设置第三个自定义联动的输入框
		if (canEdit && position == 2){
			// Every bound row resets its editability, so a recycled view that last showed row 2
			// loses focus and cursor.
			changeEditable(true , vh.edTitle);
		}else {
			changeEditable(false , vh.edTitle);
		}

		/**
		 * 用于点击第三个自定义项的私有回调
		 */
		vh.edTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are replaced on every bind so they capture this row's position, and
				// only position 2 reacts to a title tap.
				if (position == 2){
					setCanEditable(true);
					openOrCloseKeyboard(v , true);
				}
			}
		});

		/**
		 * 用于设置自定义项的名称
		 */
		vh.edTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, or an Enter key-down from a hardware key, ends editing and reports the
				// typed text with the row position. Returning false leaves the event to the
				// default handling as well.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)){
					openOrCloseKeyboard(v , false);
					setCanEditable(false);

					if (l != null){
						l.onNameChanged(v.getText().toString() , position);
					}
				}
				return false;
			}
		});

		// A tap anywhere on the row, for any position, goes to the listener with the view and
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null){
					l.onClick(v , position);
				}
			}
		});


		return convertView;
	}

	class ViewHolder{
		ImageView iv;
		TextView content;
		EditText edTitle;
	}


	/**
	 * 改变edittext 的可编辑性
	 * @param flag
	 */
	private void changeEditable(boolean flag , EditText ed){
		if (flag){
			ed.setFocusable(true);  // 设置输入框可聚集
			ed.setFocusableInTouchMode(true);
			ed.setCursorVisible(true);   //设置输入框中的光标可见
			ed.requestFocus();         //获取焦点

			// 设置光标在编辑框尾部
			ed.setSelection(vh.edTitle.getText().length());
		}else {
			ed.clearFocus();//失去焦点
			ed.setFocusable(false);//不可聚焦
			ed.setCursorVisible(false);  //设置输入框中的光标不可见
		}
	}

	/**
	 * 打开或者关闭键盘
	 * @param v
	 * @param flag 开还是闭
	 */
	private void openOrCloseKeyboard(View v , boolean flag){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (flag){
			imm.showSoftInput(v , 0);
		}else {
			//关闭软键盘
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
		}
	}

	//打开listview
	public void openMenu(){
		// Runs only when neither animation is running, so a tap during a slide is ignored. It
		// slides the list to translationY 0 linearly over 200 ms and makes it visible as the slide
		// begins.
		if ((openAnim == null || !openAnim.isRunning()) &&
				(closeAnim == null || !closeAnim.isRunning())){
			openAnim = ObjectAnimator.ofFloat(lv , "translationY" , 0);
			openAnim.setInterpolator(new LinearInterpolator());
			openAnim.setDuration(200);
			openAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					lv.setVisibility(View.VISIBLE);
					isClosed = false;
				}
			});
			openAnim.start();
		}
	}

	//关闭listview
	public void closeMenu(){
		if ((openAnim == null || !openAnim.isRunning()) &&
				(closeAnim == null || !closeAnim.isRunning())){
			// Slides the list up by its own height, so a 300 px list ends at -300. Only then does
			// it hide the list, mark the menu closed and end title editing.
			closeAnim = ObjectAnimator.ofFloat(lv , "translationY" , -lv.getHeight());
			closeAnim.setInterpolator(new LinearInterpolator());
			closeAnim.setDuration(200);
			closeAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// 只有等动画结束之后 , 才能进行隐藏
					lv.setVisibility(View.INVISIBLE);
					isClosed = true;
					setCanEditable(false);
				}
			});
			closeAnim.start();
		}
	}


	/**
	 * Null items are ignored. After appending, the ListView is asked to lay out again, so lv must
	 * already be set.
	 */
	public void addNewItem(AlarmModeMenuBean data_){
		if (data_ != null){
			data.add(data_);
			notifyDataSetChanged();
			lv.requestLayout();
		}
	}


	/**
	 * onClick fires for a tap on any row; onNameChanged fires when an edit of the custom title is
	 * confirmed.
	 */
	public interface OnMenuClickListener{
		void onClick(View v , int position);
		void onNameChanged(String name , int position);
	}
}
