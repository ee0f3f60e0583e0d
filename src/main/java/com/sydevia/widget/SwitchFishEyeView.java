/*
 * A fisheye control panel for a video player that turns button taps into shape and mount constants
 * sent to the player. It inflates one layout holding two button groups, one for 180-degree views
 * and one for 360-degree views, and setFishShow picks which group to show from per-device
 * settings. ButtonCheck taps arrive in onButtonClick, which unchecks the whole group and calls
 * player.setShape or setMount. Plain View clicks in onClick open or close a group and re-check
 * buttons from player.getShape and getMount. mMode (0 ceiling, 1 wall) decides which tagged
 * buttons in the mode layout findAllView and setVisible show, using the static tag lists.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;
import com.sydevia.media.XMMediaPlayer;

import java.util.ArrayList;

public class SwitchFishEyeView extends LinearLayout implements ButtonCheck.OnButtonClickListener, View.OnClickListener {
	/**
	 * Tag values whose views setVisible keeps visible while mMode is 0; any tagged view whose
	 * parsed tag is not listed is set to GONE.
	 */
	private static final ArrayList<Integer> CeilingMode = new ArrayList<Integer>(7);

	static {
		CeilingMode.add(Integer.valueOf(0));
		CeilingMode.add(Integer.valueOf(8));
		CeilingMode.add(Integer.valueOf(9));
		CeilingMode.add(Integer.valueOf(2));
		CeilingMode.add(Integer.valueOf(3));
		CeilingMode.add(Integer.valueOf(7));
		CeilingMode.add(Integer.valueOf(6));
	}

	/**
	 * Tag values kept visible while mMode is 1 and isDoorBell is false.
	 */
	private static final ArrayList<Integer> WallMode = new ArrayList<Integer>(2);

	static {
		WallMode.add(Integer.valueOf(0));
		WallMode.add(Integer.valueOf(5));
		WallMode.add(Integer.valueOf(8));
		WallMode.add(Integer.valueOf(2));
		WallMode.add(Integer.valueOf(6));
	}

	/*门铃显示隐藏的参数*/
	private static final ArrayList<Integer> DoorBellWallMode = new ArrayList<Integer>(5);

	static {
		// Consulted instead of WallMode when mMode is 1 and isDoorBell is true; it holds the same
		// five values as WallMode.
		DoorBellWallMode.add(Integer.valueOf(0));
		DoorBellWallMode.add(Integer.valueOf(5));
		DoorBellWallMode.add(Integer.valueOf(8));
		DoorBellWallMode.add(Integer.valueOf(2));
		DoorBellWallMode.add(Integer.valueOf(6));
	}

    /**
     * Start of the window during which isFirstOpen keeps returning true; reset on its first
     * enabled call.
     */
    private long mCreateTime = SystemClock.uptimeMillis();
	/**
	 * Set by show360VR and show180VR, and never cleared here.
	 */
	private boolean mHasSetFishEyeType = false;
	private boolean mFirstOpen = true;

	/**
	 * Returns false unless the manifest meta-data flag EXPAND_FISHEYE_MENU_WHENOPEN is true. When
	 * it is true, the first call returns true and restarts a 1000 ms window; later calls return
	 * true only inside it. Example: first call at uptime 5000 sets mCreateTime to 5000 and returns
	 * true, a call at 5600 returns true since 6000 > 5600, and one at 6200 returns false. If the
	 * package lookup throws NameNotFoundException, the trace is printed and the timing logic runs
	 * as if the flag were set.
	 */
	public boolean isFirstOpen() {
		boolean open = false;
		try {
			Bundle metaData = context.getApplicationContext().getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// A missing meta-data bundle counts as the flag being false.
			Boolean isOpen = metaData != null
					&& metaData.getBoolean("EXPAND_FISHEYE_MENU_WHENOPEN");
			if (!isOpen) {
				return open;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (mFirstOpen) {
			mFirstOpen = false;
			mCreateTime = SystemClock.uptimeMillis();
			open = true;
		} else {
			long ctm = SystemClock.uptimeMillis();
			if (mCreateTime + 1000 > ctm) {
				open = true;
			}
		}
		return open;
	}

	private LinearLayout mFishLayout180Open;
	private ImageView mFish180Open;
	private ImageView mFish180Close;
	private ButtonCheck mFish180Ball;
	private ButtonCheck mFish180Rectangle;
	private ButtonCheck mFish180Cylinder;
	private ButtonCheck mFish180Grid4;
	private ButtonCheck mFish180Grid3;

	private RelativeLayout mFishSwitch;
	private ImageView mFishInstall;
	private ImageView mFishInstallClose;
	private ButtonCheck mFishInstallLeft;
	private ButtonCheck mFishInstallTop;
	private ButtonCheck mFishModeBall;
	private ButtonCheck mFishModeRectangle;
	private ButtonCheck mFishModeHat;
	private ButtonCheck mFishModeBowl;
	private ButtonCheck mFishModeCylinder;
	private ButtonCheck mFishModeGrid;
	private ButtonCheck mFishModeGrid2;
	private ButtonCheck mFishModeO5R;
	private ButtonCheck mFishModeL2R;
	private LinearLayout mFishModeLayout;
	private ButtonCheck mFishModeBowlRight;


	/**
	 * -1 until a mount is first applied, then 0 for ceiling or 1 for wall; callers compare before
	 * changing it so tag visibility is recomputed only when the mount actually changes.
	 */
	private int mMode = -1;
	/**
	 * Set by setFishShow for device type 21; it changes the tag list used for wall mode and hides
	 * the install buttons.
	 */
	private boolean isDoorBell = false;

	/**
	 * Shape constants passed to player.setShape and matched against player.getShape in the setSel
	 * methods.
	 */
	public interface XMVRShape {
		public static final int Shape_Ball = 0;
		public static final int Shape_Ball_Hat = 1;
		public static final int Shape_Ball_Bowl = 2;
		public static final int Shape_Cylinder = 3;
		public static final int Shape_CylinderS = 4;
		public static final int Shape_Rectangle = 5;
		public static final int Shape_Rectangle_2R = 6;
		public static final int Shape_Grid_4R = 7;
		public static final int Shape_Grid_1O_5R = 8;
		public static final int Shape_Grid_1L_2R = 9;
		public static final int Shape_Grid_3R = 10;
	}

	/**
	 * Mount constants; only Ceiling and Wall are ever set or matched by this view.
	 */
	public interface XMVRMount {
		public static final int Ceiling = 0;
		public static final int Wall = 1;
		public static final int WallInverted = 2;
		public static final int Table = 3;
	}

	private LinearLayout mFishLayout180;
	private LinearLayout mFishLayout;

	private View view;
	private Context context;
	private XMMediaPlayer player;

	/**
	 * Leaves the player, layout and every control field null, so any other method called on an
	 * instance built this way will fail.
	 */
	public SwitchFishEyeView(Context context) {
		super(context);
	}

	/**
	 * Inflates the layout with no parent, looks up both button groups, registers this object as
	 * listener on every control and adds the inflated tree as its child.
	 */
	public SwitchFishEyeView(Context context, XMMediaPlayer player) {
		super(context);
		this.player = player;
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.switchfisheye, null);

		mFishLayout180 = (LinearLayout) view.findViewById(R.id.fish_controls180);

		mFishLayout180Open = (LinearLayout) view.findViewById(R.id.fish180_ll);
		mFish180Open = (ImageView) view.findViewById(R.id.fish180_open);
		mFish180Close = (ImageView) view.findViewById(R.id.fish180_close);
		mFish180Ball = (ButtonCheck) view.findViewById(R.id.fish180_ball);
		mFish180Rectangle = (ButtonCheck) view.findViewById(R.id.fish180_rectangle);
		mFish180Cylinder = (ButtonCheck) view.findViewById(R.id.fish180_cylinder);
		mFish180Grid4 = (ButtonCheck) view.findViewById(R.id.fish180_4r);
		mFish180Grid3 = (ButtonCheck) view.findViewById(R.id.fish180_3r);

		mFish180Open.setOnClickListener(this);
		mFish180Close.setOnClickListener(this);
		mFish180Ball.setOnButtonClick(this);
		mFish180Rectangle.setOnButtonClick(this);
		mFish180Cylinder.setOnButtonClick(this);
		mFish180Grid4.setOnButtonClick(this);
		mFish180Grid3.setOnButtonClick(this);

		// 360
		mFishLayout = (LinearLayout) view.findViewById(R.id.fish_controls_left);
		// The 360 controls are looked up inside mFishLayout rather than the whole inflated view.
		mFishSwitch = (RelativeLayout) mFishLayout.findViewById(R.id.fish_switch);
		mFishInstall = (ImageView) mFishLayout.findViewById(R.id.fish_install);
		mFishInstallClose = (ImageView) mFishLayout.findViewById(R.id.fish_install_close);
		mFishInstallLeft = (ButtonCheck) mFishLayout.findViewById(R.id.fish_install_left);
		mFishInstallTop = (ButtonCheck) mFishLayout.findViewById(R.id.fish_install_top);
		mFishModeBall = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_ball);
		mFishModeRectangle = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_rectangle);
		mFishModeHat = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_hat);
		mFishModeBowl = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_bowl);
		mFishModeCylinder = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_cylinder);
		mFishModeGrid = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_4r);
		mFishModeGrid2 = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_2r);
		mFishModeO5R = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_O5R);
		mFishModeL2R = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_l2R);
		mFishModeLayout = (LinearLayout) mFishLayout.findViewById(R.id.fish_mode_ll);
		mFishModeBowlRight = (ButtonCheck) mFishLayout.findViewById(R.id.fish_mode_bowl_right);

		mFishInstall.setOnClickListener(this);
		mFishInstallClose.setOnClickListener(this);
		mFishInstallLeft.setOnButtonClick(this);
		mFishInstallTop.setOnButtonClick(this);
		mFishModeBall.setOnButtonClick(this);
		mFishModeRectangle.setOnButtonClick(this);
		mFishModeHat.setOnButtonClick(this);
		mFishModeBowl.setOnButtonClick(this);
		mFishModeCylinder.setOnButtonClick(this);
		mFishModeGrid.setOnButtonClick(this);
		mFishModeGrid2.setOnButtonClick(this);
		mFishModeO5R.setOnButtonClick(this);
		mFishModeL2R.setOnButtonClick(this);
		mFishModeBowlRight.setOnButtonClick(this);

		this.addView(view);

		// Scale only along X, from 0 to full width or back, with Y fixed at 1 and the default
		// pivot at the left edge, each lasting 120 ms.
		showAnima = new ScaleAnimation(0f, 1f, 1f, 1f);
		hideAnima = new ScaleAnimation(1f, 0f, 1f, 1f);
		showAnima.setDuration(120);
		hideAnima.setDuration(120);

	}
	public XMMediaPlayer getPlayer(){
		return player;
	}

	@Override
	public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
		boolean handled = true;

		switch (bc.getId()) {
		case R.id.fish180_ball:
			clearFish180ModeSel(0);
			player.setShape(XMVRShape.Shape_Ball);
			break;
		case R.id.fish180_rectangle:
			clearFish180ModeSel(0);
			player.setShape(XMVRShape.Shape_Rectangle);
			break;
		case R.id.fish180_cylinder:
			clearFish180ModeSel(0);
			player.setShape(XMVRShape.Shape_Cylinder);
			break;
		case R.id.fish180_4r:
			clearFish180ModeSel(0);
			player.setShape(XMVRShape.Shape_Grid_4R);
			break;
		case R.id.fish180_3r:
			clearFish180ModeSel(0);
			player.setShape(XMVRShape.Shape_Grid_3R);
			break;

		// Changing the mount always resets the shape to ball and checks the ball button. When the
		// mode actually changes, the tagged mode buttons are re-filtered through WallMode or
		// DoorBellWallMode and the left bowl button is hidden. Both install buttons are left
		// unchecked here.
		case R.id.fish_install_left:
			clearFishInstallSel(0);
			clearFishModeSel(0);
			player.setMount(XMVRMount.Wall);
			player.setShape(XMVRShape.Shape_Ball);
			mFishModeBall.setBtnValue(1);
			if (mMode != 1) {
				mMode = 1;
				findAllView(mFishModeLayout);
				mFishModeBowl.setVisibility(View.GONE);
			}
			break;
		// Mirrors the wall case: ceiling re-filters through CeilingMode and hides the right bowl
		// button instead.
		case R.id.fish_install_top:
			clearFishInstallSel(0);
			clearFishModeSel(0);
			player.setMount(XMVRMount.Ceiling);
			player.setShape(XMVRShape.Shape_Ball);
			mFishModeBall.setBtnValue(1);
			if (mMode != 0) {
				mMode = 0;
				findAllView(mFishModeLayout);
				mFishModeBowlRight.setVisibility(View.GONE);
			}
			break;
		case R.id.fish_mode_ball:
			clearFishModeSel(0);
			player.setShape(XMVRShape.Shape_Ball);
			break;
		case R.id.fish_mode_rectangle:
			clearFishModeSel(0);
			player.setShape(XMVRShape.Shape_Rectangle);
			break;
		case R.id.fish_mode_O5R:
			clearFishModeSel(0);
			player.setShape(XMVRShape.Shape_Grid_1O_5R);
			break;
		case R.id.fish_mode_l2R:
			clearFishModeSel(0);
			player.setShape(XMVRShape.Shape_Grid_1L_2R);
			break;
		case R.id.fish_mode_hat:
			clearFishModeSel(0);
			player.setShape(XMVRShape.Shape_Ball_Hat);
			break;
		case R.id.fish_mode_bowl:
			clearFishModeSel(0);
			player.setShape(XMVRShape.Shape_Ball_Bowl);
			break;
		// Both bowl buttons map to the same shape; setFishModeSel checks both together, and only
		// one of them stays visible per mount.
		case R.id.fish_mode_bowl_right:
			clearFishModeSel(0);
			player.setShape(XMVRShape.Shape_Ball_Bowl);
			break;
		case R.id.fish_mode_cylinder:
			clearFishModeSel(0);
			player.setShape(XMVRShape.Shape_Cylinder);
			break;
		case R.id.fish_mode_4r:
			clearFishModeSel(0);
			player.setShape(XMVRShape.Shape_Grid_4R);
			break;
		case R.id.fish_mode_2r:
			clearFishModeSel(0);
			player.setShape(XMVRShape.Shape_Rectangle_2R);
			break;
		default:
			handled = false;
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opening the 360 group re-syncs the checks from the player. For a doorbell the mount is
		// forced to Wall first, so setFishInstallSel takes the wall branch.
		case R.id.fish_install:
			mFishInstall.setVisibility(View.GONE);
			mFishInstallClose.setVisibility(View.VISIBLE);
			mFishSwitch.setVisibility(View.VISIBLE);
			clearFishModeSel(0);
			if (isDoorBell) {
				player.setMount(XMVRMount.Wall);
			}
			setFishModeSel(player.getShape());
			clearFishInstallSel(0);
			setFishInstallSel(player.getMount());
			mFishSwitch.startAnimation(showAnima);
			break;
		// Collapses the group to its open icon. INVISIBLE keeps the switch panel's space reserved,
		// unlike GONE.
		case R.id.fish_install_close:
			mFishInstall.setVisibility(View.VISIBLE);
			mFishInstallClose.setVisibility(View.GONE);
			mFishSwitch.setVisibility(View.INVISIBLE);
			mFishSwitch.startAnimation(hideAnima);
			break;
		// Opening the 180 group re-checks the button matching the player's current shape.
		case R.id.fish180_open:
			mFishLayout180Open.setVisibility(View.VISIBLE);
			mFish180Open.setVisibility(View.GONE);
			clearFish180ModeSel(0);
			setFish180ModeSel(player.getShape());
			break;
		case R.id.fish180_close:
			mFishLayout180Open.setVisibility(View.GONE);
			mFish180Open.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Callers pass 0 to uncheck every 180 button before setFish180ModeSel checks one.
	 */
	public void clearFish180ModeSel(int value) {
		mFish180Ball.setBtnValue(value);
		mFish180Rectangle.setBtnValue(value);
		mFish180Cylinder.setBtnValue(value);
		mFish180Grid4.setBtnValue(value);
		mFish180Grid3.setBtnValue(value);
	}

	/**
	 * Any shape without a 180 button, such as Shape_Ball_Hat, leaves all five unchecked.
	 */
	public void setFish180ModeSel(int value) {
		switch (value) {
		case XMVRShape.Shape_Ball:
			mFish180Ball.setBtnValue(1);
			break;
		case XMVRShape.Shape_Cylinder:
			mFish180Cylinder.setBtnValue(1);
			break;
		case XMVRShape.Shape_Rectangle:
			mFish180Rectangle.setBtnValue(1);
			break;
		case XMVRShape.Shape_Grid_4R:
			mFish180Grid4.setBtnValue(1);
			break;
		case XMVRShape.Shape_Grid_3R:
			mFish180Grid3.setBtnValue(1);
			break;
		}
	}

	/**
	 * Shows the 180 group expanded and synced while isFirstOpen holds, otherwise collapsed behind
	 * its open icon.
	 */
	public void setFish180Visible() {
		if (isFirstOpen()) {
			mFishLayout180Open.setVisibility(View.VISIBLE);
			mFishLayout180.setVisibility(View.VISIBLE);

			mFish180Open.setVisibility(View.GONE);
			clearFish180ModeSel(0);
			setFish180ModeSel(player.getShape());
		} else {
			mFishLayout180Open.setVisibility(View.GONE);
			mFishLayout180.setVisibility(View.VISIBLE);

			mFish180Open.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called with 0 before setFishInstallSel so at most one mount button ends up checked.
	 */
	public void clearFishInstallSel(int value) {
		mFishInstallLeft.setBtnValue(value);
		mFishInstallTop.setBtnValue(value);
	}

	/**
	 * Checks the button for the given mount and, on a mode change, re-filters the tagged mode
	 * buttons. WallInverted, Table or any other value checks nothing and leaves mMode unchanged.
	 */
	public void setFishInstallSel(int value) {
		switch (value) {
		case XMVRMount.Ceiling://吊顶
			mFishInstallTop.setBtnValue(1);
			view.findViewById(R.id.fish_mode_wall_close)
					.setVisibility(View.VISIBLE);
			if (mMode != 0) {
				mMode = 0;
				findAllView(mFishModeLayout);
				mFishModeBowlRight.setVisibility(View.GONE);
			}
			break;
		case XMVRMount.Wall://非吊顶
			mFishInstallLeft.setBtnValue(1);
			view.findViewById(R.id.fish_mode_wall_close)
					.setVisibility(View.VISIBLE);
			if (mMode != 1) {
				mMode = 1;
				findAllView(mFishModeLayout);
				// A doorbell hides both install buttons, so the mount cannot be switched from this
				// panel; otherwise both are shown again.
				if (isDoorBell) {
					mFishInstallTop.setVisibility(View.GONE);
					mFishModeBowl.setVisibility(View.GONE);
					mFishInstallLeft.setVisibility(View.GONE);
				} else {
					mFishInstallTop.setVisibility(View.VISIBLE);
					mFishModeBowl.setVisibility(View.GONE);
					mFishInstallLeft.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	/**
	 * Called with 0 before setFishModeSel, which then checks one button, or both bowl buttons.
	 */
	public void clearFishModeSel(int value) {
		mFishModeBall.setBtnValue(value);
		mFishModeRectangle.setBtnValue(value);
		mFishModeHat.setBtnValue(value);
		mFishModeBowl.setBtnValue(value);
		mFishModeCylinder.setBtnValue(value);
		mFishModeGrid.setBtnValue(value);
		mFishModeGrid2.setBtnValue(value);
		mFishModeL2R.setBtnValue(value);
		mFishModeO5R.setBtnValue(value);
		mFishModeBowlRight.setBtnValue(value);
	}

	/**
	 * The expanded branch also applies the player's mount, which can change mMode and button
	 * visibility; the collapsed branch leaves the switch panel INVISIBLE behind the install icon.
	 */
	public void setFishVisible() {
		if (isFirstOpen()) {
			mFishInstall.setVisibility(View.GONE);
			mFishInstallClose.setVisibility(View.VISIBLE);
			mFishSwitch.setVisibility(View.VISIBLE);
			mFishLayout.setVisibility(View.VISIBLE);
			clearFishModeSel(0);
			setFishModeSel(player.getShape());
			clearFishInstallSel(0);
			setFishInstallSel(player.getMount());
			view.findViewById(R.id.fish_mode_wall_close).setVisibility(View.VISIBLE);
		} else {
			mFishLayout.setVisibility(View.VISIBLE);
			mFishInstall.setVisibility(View.VISIBLE);
			mFishInstallClose.setVisibility(View.GONE);
			view.findViewById(R.id.fish_mode_wall_close).setVisibility(
					View.VISIBLE);
			mFishSwitch.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shape_CylinderS and Shape_Grid_3R have no 360 button, so they leave the group unchecked.
	 */
	public void setFishModeSel(int value) {
		switch (value) {
		case XMVRShape.Shape_Ball:
			mFishModeBall.setBtnValue(1);
			break;
		case XMVRShape.Shape_Cylinder:
			mFishModeCylinder.setBtnValue(1);
			break;
		case XMVRShape.Shape_Ball_Bowl:
			mFishModeBowl.setBtnValue(1);
			mFishModeBowlRight.setBtnValue(1);
			break;
		case XMVRShape.Shape_Ball_Hat:
			mFishModeHat.setBtnValue(1);
			break;
		case XMVRShape.Shape_Rectangle:
			mFishModeRectangle.setBtnValue(1);
			break;

		case XMVRShape.Shape_Rectangle_2R:
			mFishModeGrid2.setBtnValue(1);
			break;
		case XMVRShape.Shape_Grid_1O_5R:
			mFishModeO5R.setBtnValue(1);
			break;
		case XMVRShape.Shape_Grid_1L_2R:
			mFishModeL2R.setBtnValue(1);
			break;
		case XMVRShape.Shape_Grid_4R:
			mFishModeGrid.setBtnValue(1);
			break;

		}
	}

	/**
	 * Records that a fisheye type was shown so hasSetFishEyeType returns true from then on.
	 */
	public void show360VR() {
		setFishVisible();
        mHasSetFishEyeType = true;
	}

	public void show180VR() {
		setFish180Visible();
        mHasSetFishEyeType = true;
	}

    public boolean hasSetFishEyeType(){
        return mHasSetFishEyeType;
    }

	/**
	 * Hides every 360 control with GONE, unlike the close icon, which leaves the install icon
	 * visible.
	 */
	public void hidden360VR() {
		mFishLayout.setVisibility(View.GONE);
		mFishInstall.setVisibility(View.GONE);
		mFishInstallClose.setVisibility(View.GONE);
		view.findViewById(R.id.fish_mode_wall_close).setVisibility(View.GONE);
		mFishSwitch.setVisibility(View.GONE);
		mFishSwitch.startAnimation(hideAnima);

	}

	/**
	 * Hides the whole 180 group, including its open icon.
	 */
	public void hidden180VR() {
		mFishLayout180Open.setVisibility(View.GONE);
		mFishLayout180.setVisibility(View.GONE);
		mFish180Open.setVisibility(View.GONE);
	}
	
	/**
	 * Reads the device's boolean settings "is_fish_sw_360" and "is_fish_sw_180" joined with DevId,
	 * both false by default. 360 is checked first, so if both are true only 360 is shown. If
	 * neither is true nothing changes and mHasSetFishEyeType keeps its value.
	 */
	public void setFishShow(String DevId){
		if(SPUtil.getInstance(context).getSettingParam("is_fish_sw_360" + DevId, false)){
			// The doorbell flag is set on this view and on the player before show360VR, so the
			// show path already filters with DoorBellWallMode.
			if (DataCenter.Instance().getDeviceType(DevId) == 21){
				isDoorBell = true;
				player.setDoorBellWallMode(true);
			} else {
				isDoorBell = false;
				player.setDoorBellWallMode(false);
			}
			show360VR();
		} else if(SPUtil.getInstance(context).getSettingParam("is_fish_sw_180" + DevId, false)){
			show180VR();
		}
	}
	
	/**
	 * Collapses the 360 switch panel only when it is currently VISIBLE; otherwise it does nothing.
	 */
	public void touchOutSideHidden(){
		if(mFishSwitch.getVisibility() == View.VISIBLE){
			mFishSwitch.setVisibility(View.INVISIBLE);
			mFishInstallClose.setVisibility(View.GONE);
			mFishInstall.setVisibility(View.VISIBLE);
			mFishSwitch.startAnimation(hideAnima);
		}
	}

	/**
	 * Created only by the two-argument constructor and shared by every show and hide of
	 * mFishSwitch.
	 */
	ScaleAnimation showAnima;
	ScaleAnimation hideAnima;
	
	/**
	 * Walks the tree depth-first. Untagged groups are searched further. A tagged group is filtered
	 * by setVisible as a whole, and its children are not visited. Untagged leaf views are never
	 * touched.
	 */
	private void findAllView(ViewGroup layout) {
		if(layout == null)
			return;
		int count = layout.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = layout.getChildAt(i);
			if(v instanceof ViewGroup){
				if(v.getTag() == null){
					findAllView((ViewGroup)v);
				} else {
					setVisible(v);
				}
			} else{
				if(v.getTag() != null){
					setVisible(v);
				}
			}
		}
	}

	/**
	 * The tag must be a String holding an integer: a non-String tag throws ClassCastException and
	 * a non-numeric one throws NumberFormatException. Example: with mMode 0, tag "9" is in
	 * CeilingMode and becomes VISIBLE while tag "5" becomes GONE; with mMode 1, tag "5" is
	 * visible.
	 */
	private void setVisible(View v) {
		boolean isExists = false;
		switch (mMode) {
		case 0:
			for (Integer value : CeilingMode) {
				if(Integer.parseInt((String) v.getTag()) == value.intValue()){
					isExists = true;
					break;
				}
			}
			break;
		case 1:
			if(isDoorBell){
				for (Integer value : DoorBellWallMode) {
					if(Integer.parseInt((String) v.getTag()) == value.intValue()){
						isExists = true;
						break;
					}
				}
			} else{
				for (Integer value : WallMode) {
					if(Integer.parseInt((String) v.getTag()) == value.intValue()){
						isExists = true;
						break;
					}
				}
			}
			break;
		// With mMode -1, every tagged view is hidden.
		default:
			break;
		}

		if(isExists){
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}
}
