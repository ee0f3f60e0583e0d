/*
 * A settings-style list row is inflated from list_select_item. It has a left and a right icon, a
 * title, an optional tip, a right-hand caption, a divider, and an optional extra area that holds
 * either a SeekBar or a RollerRadioGroup. The constructor only reads attributes into fields.
 * onFinishInflate then binds the child views, applies the stored values and installs the icon
 * click handlers. A single 0/1 field, _rightValue, picks which of two drawables each icon shows,
 * and both icon clicks and toggleExtraView flip it. In the SeekBar and roller modes the widget
 * writes its current value into the right caption.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ui.controls.rollerradiogroup.RollerRadioGroup;
import com.ui.libs.R;

public class ListSelectItem extends LinearLayout {
	
	private ImageView _imageLeft = null;
	
	private ImageView _imageRight = null;
	
	private LinearLayout leftContent;
	
	/**
	 * Two background drawables per icon, indexed by _rightValue, so only indexes 0 and 1 are
	 * valid.
	 */
	private int[] _imgLeftId = new int[2];
	private int[] _imgRightId = new int[2];
	private String _text;
	private float _textSize;
	/**
	 * Shared state for both icons: 0 means off or closed and 1 means on or open. It must stay 0 or
	 * 1 because it indexes the two-element arrays.
	 */
	private int _rightValue;
	
	private int _textColor;
	
	private String _tip;
	private float  _tipSize;
	private int _tipColor;
	
	private String _right;
	private int _rightColor;
	private float  _rightSize;
	
	private int _lineColor;	
	private float _lineMargin;
	
	private View mLine1;
	private View mLine2;
	/**
	 * Gates only the icon click handlers; setEnabled is separate from this.
	 */
	private Boolean mEnableFlag = true;
	
	private OnLeftImageClickListener mOnLeftImageClickListener;
	private OnRightImageClickListener mOnRightImageClickListener;
	
	private ViewStub extraViewStub;
	private FrameLayout extraFrame;
	private SeekBar extraSeekbar;
	private RollerRadioGroup extraRoller;
	
	private int extraMode = 0; // 0: 无额外组件 1:Seekbar 2：RollerRadio 
	/**
	 * Left margin in pixels for left_content, applied in onFinishInflate.
	 */
	private float leftMargin;
	
	public ListSelectItem(Context context) {
		this(context, null);
	}

	public ListSelectItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListSelectItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The children are attached to this row before any attribute is read, so findViewById
		// works later on.
		LayoutInflater.from(context).inflate(R.layout.list_select_item, this,
				true);
		
		TypedArray params = context.obtainStyledAttributes(attrs,
				R.styleable.ListSelectItem);
		_imgLeftId[0] = params.getResourceId(R.styleable.ListSelectItem_ImageLeft1, 0);
		_imgLeftId[1] = params.getResourceId(R.styleable.ListSelectItem_ImageLeft2, 0);
		
		_imgRightId[0] = params.getResourceId(R.styleable.ListSelectItem_ImageRight1, 0);
		_imgRightId[1] = params.getResourceId(R.styleable.ListSelectItem_ImageRight2, 0);
		
		// Initial icon index from IconValue. A value other than 0 or 1 throws
		// ArrayIndexOutOfBoundsException in onFinishInflate.
		_rightValue = params.getInt(R.styleable.ListSelectItem_IconValue, 0);		
		
		_text = params.getString(R.styleable.ListSelectItem_Title);
		// Colour attributes default to 0, which is fully transparent.
		_textColor = params.getColor(R.styleable.ListSelectItem_ItemTitleColor, 0);
		// The default title size is 15sp converted to pixels, so it is later applied with
		// COMPLEX_UNIT_PX.
		_textSize = params.getDimension(R.styleable.ListSelectItem_ItemTitleSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));		
		
		_tipColor = params.getColor(R.styleable.ListSelectItem_ItemTipColor, 0);		
		_tip = params.getString(R.styleable.ListSelectItem_Tip);
		float tipSizeDefault = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		_tipSize = params.getDimension(R.styleable.ListSelectItem_ItemTipSize, tipSizeDefault);
		
		
		_right = params.getString(R.styleable.ListSelectItem_Cap);
		_rightColor = params.getColor(R.styleable.ListSelectItem_CapColor, 0);
		_rightSize = params.getDimension(R.styleable.ListSelectItem_CapSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));		
		
		// A line colour or margin of 0 means that the layout's own value is kept.
		_lineColor = params.getColor(R.styleable.ListSelectItem_LineColor, 0);
		_lineMargin = params.getDimension(R.styleable.ListSelectItem_LineMargin, 0);
		
		extraMode = params.getInt(R.styleable.ListSelectItem_ExtraMode, 0);
		// The default is 8dp, which is 24px at density 3.
		leftMargin = params.getDimension(R.styleable.ListSelectItem_leftMargin, dp2px(8));
		
		params.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The stub is inflated only in modes 1 and 2. In mode 0, extraFrame, extraSeekbar and
		// extraRoller stay null, and every method that uses them checks extraMode first.
		if(extraMode == 1 || extraMode == 2){
			extraViewStub = (ViewStub) findViewById(R.id.extra_view_stub);
			extraViewStub.inflate();
			extraFrame = (FrameLayout) findViewById(R.id.extra_content);
			extraSeekbar = (SeekBar) findViewById(R.id.extra_seekbar);
			extraRoller = (RollerRadioGroup) findViewById(R.id.extra_roller);
			
			// Exactly one of the two extra widgets is shown, matching the mode.
			extraSeekbar.setVisibility(extraMode == 1?View.VISIBLE:View.GONE);
			extraRoller.setVisibility(extraMode == 2?View.VISIBLE:View.GONE);
			setupExtraView();
			
		}
				
		leftContent = (LinearLayout) findViewById(R.id.left_content);
		
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) leftContent.getLayoutParams();
		// The layout params object is edited in place; setLayoutParams is not called.
		lp.leftMargin = (int)leftMargin;
		
		_imageLeft = (ImageView)findViewById(R.id.icon);
		if(_imageLeft!=null){
			// The starting drawable comes from IconValue, the same index for both icons.
			_imageLeft.setBackgroundResource(_imgLeftId[_rightValue]);
		}
		
		_imageRight = (ImageView)findViewById(R.id.icon2);
		if(_imageRight!=null){
			_imageRight.setBackgroundResource(_imgRightId[_rightValue]);
		}
		TextView tv = (TextView) findViewById(R.id.tv);
		// Without a Title attribute, the layout's own text, colour and size are kept.
		if(_text!=null&&tv!=null){
			tv.setText(_text);
			tv.setTextColor(_textColor);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);			
		}
		
		TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
		// The tip is made visible only when the Tip attribute is present.
		if(_tip!=null&&tv_tip!=null){
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText(_tip);
			tv_tip.setTextColor(_tipColor);
			tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, _tipSize);
		}
		
		TextView tv_r = (TextView) findViewById(R.id.tv_right);
		// Without a Cap attribute, the caption view is hidden.
		if(_right!=null&&tv_r!=null){
			tv_r.setText(_right);
			tv_r.setTextColor(_rightColor);
			tv_r.setTextSize(TypedValue.COMPLEX_UNIT_PX, _rightSize);			
		} else {
			tv_r.setVisibility(GONE);
		}
		
		mLine1 = findViewById(R.id.line1);
		if(_lineColor!=0&&mLine1!=null){
			mLine1.setBackgroundColor(_lineColor);			
		}
		// The same margin is applied on both sides of the divider.
		if(_lineMargin!=0&&mLine1!=null){
			((ViewGroup.MarginLayoutParams) mLine1.getLayoutParams()).leftMargin = (int) _lineMargin;
			((ViewGroup.MarginLayoutParams) mLine1.getLayoutParams()).rightMargin = (int) _lineMargin;
		}
				
		// The left click flips the shared _rightValue, so it also changes the index the right icon
		// uses next. For example, starting at 0, a left click shows _imgLeftId[1], and a right
		// click after that sets the value back to 0.
		_imageLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnableFlag) {
					_rightValue = _rightValue == 0 ? 1 : 0;
					_imageLeft.setBackgroundResource(_imgLeftId[_rightValue]);
					if (mOnLeftImageClickListener != null) {
						mOnLeftImageClickListener.onClick(v);
					}
				}
			}
		});
		_imageRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnableFlag) {
					// The new value decides the extra area. If it becomes 1, open is true and
					// toggleExtraView(false) shows the frame. If it becomes 0, the frame is
					// hidden. That call sets _rightValue and the icon again to the same value.
					_rightValue = _rightValue == 0 ? 1 : 0;
					_imageRight.setBackgroundResource(_imgRightId[_rightValue]);
					
					boolean open = _rightValue == 0 ? false : true;
					toggleExtraView(!open);
					
					if (mOnRightImageClickListener != null) {
						mOnRightImageClickListener.onClick(ListSelectItem.this,v);
					}
				}
			}
		});		
	}
	
	
	/**
	 * Each listener writes the widget's current value into tv_right.
	 */
	private void setupExtraView() {
		
		if(extraMode == 1){
			extraSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					TextView tv_r = (TextView) findViewById(R.id.tv_right);
					if(tv_r!=null){
						// The progress value is shown as plain digits, so 37 becomes "37".
						tv_r.setText(progress+"");
					}
				}
			});
		} else if(extraMode == 2){
			extraRoller.setOnRollerListener(new RollerRadioGroup.OnRollerListener() {
				@Override
				public void onItemSelected(RollerRadioGroup view, int selectedId, int lastSelectedId) {
					// selectedId is used as an index into the roller's data list.
					String result = view.getData().get(selectedId);
					TextView tv_r = (TextView) findViewById(R.id.tv_right);
					if(tv_r!=null){
						tv_r.setText(result+"");
					}
				}
			});
		}
	}

	/**
	 * Shows or hides the extra area and keeps _rightValue and the right icon in step with it. It
	 * does nothing in mode 0.
	 */
	public void toggleExtraView(boolean close) {
		if(extraMode == 1 || extraMode == 2){
			extraFrame.setVisibility(close?View.GONE:View.VISIBLE);
			_rightValue = close?0:1;
			_imageRight.setBackgroundResource(_imgRightId[_rightValue]);
		}
		
	}
	
	public void toggleExtraView() {
		if(extraMode == 1 || extraMode == 2){
			// The state comes from the frame's visibility: a visible frame is hidden, and the
			// value becomes 0.
			boolean close = extraFrame.getVisibility() == View.VISIBLE;
			extraFrame.setVisibility(close?View.GONE:View.VISIBLE);
			_rightValue = close?0:1;
			_imageRight.setBackgroundResource(_imgRightId[_rightValue]);
		}
		
	}
		
	public int getRightValue(){
		return _rightValue;
	}
	
	/**
	 * index must be 0 or 1. It also replaces the shared value that the right icon uses.
	 */
	public void setLeftImage(int index){
		_rightValue = index;
		_imageLeft.setBackgroundResource(_imgLeftId[index]);
	}
	
	public ImageView getImageLeft(){
		return _imageLeft;
	}
	
	/**
	 * The same rules as setLeftImage, applied to the right icon's background.
	 */
	public void setRightImage(int index){
		_rightValue = index;
		_imageRight.setBackgroundResource(_imgRightId[index]);
	}
	
	public void setOnLeftClick(OnLeftImageClickListener  mOnLeftClickListener){
		mOnLeftImageClickListener = mOnLeftClickListener;
	}
	
	public void setOnRightClick(OnRightImageClickListener  mOnRightClickListener){
		mOnRightImageClickListener = mOnRightClickListener;
	}
	
	
	public String getRightText(){
		TextView tv_r = (TextView) findViewById(R.id.tv_right);
		if(tv_r!=null){
			return tv_r.getText().toString();
		} else {
			return null;
		}
	}
	
	public View getRightView(){
		TextView tv_r = (TextView) findViewById(R.id.tv_right);
		return tv_r;
	}
	
	/**
	 * A null text is ignored, and the caption keeps its text.
	 */
	public void setRightText(String _right){
		TextView tv_r = (TextView) findViewById(R.id.tv_right);
		if(_right!=null&&tv_r!=null){
			tv_r.setText(_right);
		}
	}
	/**
	 * Only blocks or allows the icon click handlers; the views keep their enabled state and
	 * colours.
	 */
	public void setEnable(Boolean flag){
		mEnableFlag = flag;
	}
	
	public void setTitle(String title){
		if(title!=null){
			TextView tv = (TextView) findViewById(R.id.tv);
			tv.setText(title);
		}
	}
	
	public void setTitleColor(int color){
		TextView tv = (TextView) findViewById(R.id.tv);
		tv.setTextColor(color);
	}	
	
	/**
	 * A null tip hides the view. Otherwise the tip colour and size from the attributes are
	 * reapplied.
	 */
	public void setTip(String Tip){
		TextView tvTip = (TextView) findViewById(R.id.tv_tip);
		if (Tip == null) {
			tvTip.setVisibility(GONE);
		} else {
			tvTip.setVisibility(VISIBLE);
			tvTip.setTextColor(_tipColor);
			tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, _tipSize);
			tvTip.setText(Tip);
		}
	}
	
	/**
	 * Sets the image content, not the background, so it draws over the background drawable chosen
	 * by _rightValue.
	 */
	public void setRightImage(Bitmap bmp){
		
		_imageRight.setImageBitmap(bmp);
	}
	
	public void setRightTextColor(int color){
		TextView tv_r = (TextView) findViewById(R.id.tv_right);
		tv_r.setTextColor(color);
	}
	
	/**
	 * Throws unless the row was created in SeekBar mode (1).
	 */
	public SeekBar getExtraSeekbar() {
		if(extraMode != 1 ){
			throw new RuntimeException("extraMode = "+extraMode+" ，不应该获取ExtraSeekbar");
		}
		return extraSeekbar;
	}
	
	/**
	 * Throws unless the row was created in roller mode (2).
	 */
	public RollerRadioGroup getExtraRoller(){
		
		if(extraMode != 2 ){
			throw new RuntimeException("extraMode = "+extraMode+"，不应该获取ExtraRoller");
		}
		return extraRoller;
	}

	@Override
	public void setEnabled(boolean flag){
		_imageRight = (ImageView) findViewById(R.id.icon2);
		_imageRight.setEnabled(flag);
		_imageLeft = (ImageView) findViewById(R.id.icon);
		_imageLeft.setEnabled(flag);
		
		TextView tv = (TextView) findViewById(R.id.tv);
		tv.setEnabled(flag);
		if(tv!=null)
			tv.setTextColor(flag?_textColor:getResources().getColor(R.color.line_color));
		
		TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_tip.setEnabled(flag);
		if(tv_tip!=null)
			tv_tip.setTextColor(flag?_tipColor:getResources().getColor(R.color.line_color));
		
		TextView tv_r = (TextView) findViewById(R.id.tv_right);
		tv_r.setEnabled(flag);
		if(tv_r!=null)
			tv_r.setTextColor(flag?_rightColor:getResources().getColor(R.color.line_color));
		
		// The row itself is enabled or disabled after its children.
		super.setEnabled(flag);
	}
	
	/**
	 * Receives the row as well as the clicked icon view, and is called after the extra area has
	 * been toggled.
	 */
	public interface OnRightImageClickListener {
		void onClick(ListSelectItem item, View v);
	}
		
	public interface OnLeftImageClickListener {
		void onClick(View v);
	}

	/**
	 * dp to px
	 *
	 * @param dpValue
	 */
	private int dp2px(int dpValue) {
		// For example, 8dp at density 2 gives 16px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
	}
}
