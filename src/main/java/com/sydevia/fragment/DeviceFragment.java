/*
 * Main device list screen. It shows the same device list in two views: a detailed pull-to-refresh
 * list and a simple list that can be reordered by dragging. The host activity is kept from
 * onAttach, and MyOnCreate inflates the views and sets up the IDR presenter and the update
 * receiver. onActivityCreated loads the saved sort order and view-mode preference, wires the
 * adapters and listeners through init(), and sorts the list. The list itself lives in DataCenter
 * and is mirrored in mDevManager.mDeviceList; both adapters are refreshed from it through
 * onUpdateListView. Taps, long presses, function buttons and EventBus events all read that shared
 * list by position to open monitor, settings, message or share screens, or to wake IDR devices
 * first.
 */
package com.sydevia.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobile.base.BaseFragment;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRReceiverCall;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.WeakUp;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.presenter.IDRDevListPresenter;
import com.sydevia.activity.AddDeviceActivity;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.activity.SnAddDevActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.adapter.DeviceListAdapter;
import com.sydevia.adapter.DeviceListAdapterSimple;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevDyncAlarmActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.dialog.DazzlingDlg;
import com.sydevia.dialog.ListFunctionDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.DeviceManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CacheUtil;
import com.sydevia.utils.MoreClickManager;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.DeviceMainGuideHover;
import com.sydevia.widget.DragListView;
import com.sydevia.widget.MyListView;
import com.sydevia.xinterface.DevFunClickListener;
import com.sydevia.xinterface.DeviceRefreshListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面设备列表
 *
 */
public class DeviceFragment extends BaseFragment implements
        DeviceManager.OnUpdateUIListener, DevFunClickListener,
        AdapterView.OnItemClickListener, DeviceRefreshListener,
		ListFunctionDialog.ItemOnClickListener {

	// 设备列表界面
	private Activity mActivity;
    /**
     * Read from SPUtil in onActivityCreated before init() runs, so initListener shows the matching
     * list on first display. The left title button flips it and writes it back.
     */
    private boolean mSimpleViewMode = false;//是否是简洁模式

	private MyListView mLvDev; // 设备列表
	private RelativeLayout mAddDevTip; // 添加设备提示
	private TextView mDeleteDevTip;

	private DeviceManager mDevManager;
	private DeviceListAdapter mDevAdapter;
	private DeviceListAdapterSimple mSimpleDevAdapter;

	private XTitleBar mTitle;
    private DragListView mSimpleDeviceList;
    private DragSortController mController;
    /**
     * Divider height applied to the detailed list in initData.
     */
    private int mOrgDivHeight = 10;
    /**
     * Serial numbers in the user's saved order, loaded from the sort cache file. getSortOrderNum
     * uses the index in this list as the sort key. A null list means no saved order, so every
     * device gets -1.
     */
    private List<String> mDevIdList;
    /**
     * Cache file name from CacheConfigUtil. It is fetched again in saveSortInfo before writing.
     */
    private String mCacheSortFileName;
    /**
     * True while the simple list is in drag mode. While it is set, item taps and long presses on
     * the simple list are ignored.
     */
    private boolean mDragEnable = false;
	private ListFunctionDialog mListFunctionDialog;

    private static final String CLOUD_STORAGE_BASE_URL = "https://cloudstorage.vendor.example/index.do";
    private static final int OPEN_CLOULD_STORAGE_SEQ = 1;

	private IDRDevListPresenter mIDRDevListPresenter;
    /**
     * Adapter index set by locateDevice and used once by scrollListView in onResume. It is reset
     * to -1 afterwards.
     */
    private int mShowPosition = -1; // 需要显示的位置

    // 动画
    private AnimatorSet mRightInSet;
    private AnimatorSet mRightOutSet;
    private AnimatorSet mLeftInSet;
    private AnimatorSet mLeftOutSet;

	/**
	 * Long press on the detailed list opens a DazzlingDlg. Its second-text action closes that
	 * dialog and asks for confirmation before mDevManager.removeDev removes the device at the
	 * pressed position.
	 */
	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final DazzlingDlg dazDlg = new DazzlingDlg(mActivity);
			dazDlg.setText2Listener(new DazzlingDlg.OnSetText2Listener() {
				@Override
				public void onText2() {
					dazDlg.dismiss();
					XMPromptDlg.onShow(mActivity, FunSDK.TS("Delete_dev_tip"),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mDevManager.removeDev(position);
								}
							}, null, false);
				}
			});
			dazDlg.setSelectDlg(3);
			dazDlg.show();
			return true;
		}
	};
	
	// 下拉刷新
	private MyListView.IXListViewListener mPullDownRefresh = new MyListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Pull-down refresh on the detailed list reloads the device list and also clears the
			// adapter's cached system-ability data, so the data is fetched again for the reloaded
			// devices.
			mDevManager.refreshList(); // 重新获取设备列表信息
			mDevAdapter.resetAllDevSysAbilityData();
		}

		@Override
		public void onLoadMore() {

		}
	};

	@Override
	public void onAttach(Activity activity) {
		// Kept as mActivity because dialogs, toasts, intents and the DeviceManager built later in
		// initData all use this reference.
		this.mActivity = activity;
		super.onAttach(activity);
	}

	/**
	 * Only finds the views here. Adapters and listeners are attached later in init(), which
	 * onActivityCreated calls.
	 */
	@Override
	public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_device, container, false);
        mSimpleDeviceList = (DragListView) v.findViewById(R.id.main_lv_simple);
		mLvDev = (MyListView) v.findViewById(R.id.main_lv);
		mTitle = (XTitleBar) v.findViewById(R.id.device_title);
		mAddDevTip = (RelativeLayout) v.findViewById(R.id.add_device_tip);
		mDeleteDevTip = (TextView) v.findViewById(R.id.delete_device_tip);
		// Runs before onActivityCreated, so the IDR presenter and the update receiver exist before
		// init() creates mDevManager.
		idrInit();

		return v;
	}
    /**
     * Lets both adapters ask for a device's IDR state by serial number. It answers 0 while the
     * presenter has not been created yet.
     */
    private DeviceListAdapter.IDRListener mIDRListener = new DeviceListAdapter.IDRListener() {
        @Override
        public int getState(String sn) {
            return mIDRDevListPresenter == null ? 0 : mIDRDevListPresenter.getIDRState(sn);
        }
    };

	/**
	 * Builds the IDR presenter from only the IDR devices in DataCenter's list, then registers
	 * mDeviceUpdateReceiver and marks it registered so onDestroyView unregisters it.
	 */
	public void idrInit() {
		List<SDBDeviceInfo> devicesInfo = DataCenter.Instance().GetDevList();
		String[] devices = new String[devicesInfo.size()];
		int n = 0;
		// Compacts the IDR serials to the front of the array. For example, with 5 devices where
		// those at indices 1 and 3 are IDR, devices[0] and devices[1] are filled, n ends at 2, and
		// the array copy gives idrs of length 2.
		for (int i = 0; i < devices.length; i++) {
			if (Define.isIDR(devicesInfo.get(i).st_7_nType)) {
				devices[n++] = G.ToString(devicesInfo.get(i).st_0_Devmac);
			}
		}
		String[] idrs = new String[n];
		System.arraycopy(devices, 0, idrs, 0, n);
		mIDRDevListPresenter = new IDRDevListPresenter(getActivity(), idrs);
		// Listens for the app's own device-update broadcast. The receiver must be registered here
		// and unregistered in onDestroyView, because it refers to this fragment's presenter and
		// manager.
		IntentFilter intentFilter = new IntentFilter("com.sydevia.update_device");
		getActivity().registerReceiver(mDeviceUpdateReceiver, intentFilter);
		mIsRegisterDevReceiver = true;
	}

	private boolean mIsRegisterDevReceiver = false;
	/**
	 * Keeps the IDR presenter and device states in step with devices added, deleted or changed
	 * elsewhere in the app. The broadcast carries a flag, a serial and a device type.
	 */
	public BroadcastReceiver mDeviceUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag defaults to -1, which falls into default and does nothing. A missing
			// device_type defaults to 0.
			int flag = intent.getIntExtra("device_update_flag", -1);
			String sn = intent.getStringExtra("device_sn");
			int devType = intent.getIntExtra("device_type", 0);

			// Flag 0 adds the serial to the presenter and refreshes its state, but only for IDR
			// types. Flag 1 removes IDR serials from the presenter. Flag 2 refreshes the state of
			// any device type.
			switch (flag) {
				case 0: // 添加设备
					if(Define.isIDR(devType)){
						mIDRDevListPresenter.addIDR(sn);
						mDevManager.refreshState(sn);
					}
					break;
				case 1: // 删除设备
					if(Define.isIDR(devType)){
						mIDRDevListPresenter.delIDR(sn);
					}
					break;
				case 2: // 更新设备
					mDevManager.refreshState(sn);
					break;
				default:
					break;
			}

		}
	};

	/**
	 * On each return to the screen, the adapters are reloaded from DataCenter. Then any queued
	 * push message and any pending add-by-serial request are handled, the empty tip is updated,
	 * and the list scrolls to a position requested through locateDevice.
	 */
	@Override
	public void onResume() {
		super.onResume();
		onUpdateListView(DataCenter.Instance().GetDevList());
		dealWithUntreatedPushMsg();
        dealWithWebOpen();
        checkListEmpty();
        scrollListView();
	}

	/**
	 * Order matters here. initData creates mDevManager and the adapters that initView and
	 * initListener use. The status loading dialog appears only when there are devices whose state
	 * initDevState can fetch.
	 */
	private void init() {
		initData();
		initView();
		initListener();
        // The dialog is skipped when the activity is finishing, because showing it then could
        // fail.
        if (mDevManager.mDeviceList != null && mDevManager.mDeviceList.size() != 0) {
            if(mActivity != null && !mActivity.isFinishing()){
                LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Get_Device_Status"));
            }
            mDevManager.initDevState();
        }
	}

	/**
	 * Both adapters get the same mDevManager.mDeviceList, so a position taken from either list is
	 * used as an index into that list in every click handler.
	 */
	private void initData() {
		mDevManager = new DeviceManager(mActivity);
		mDevManager.setDeviceListRefreshListener(this);
		mDevManager.mDeviceList = DataCenter.Instance().GetDevList();
		mDevAdapter = new DeviceListAdapter(mActivity, mLvDev, mDevManager.mDeviceList);
		mDevAdapter.setIDRListener(mIDRListener);
		mLvDev.setAdapter(mDevAdapter);
		mLvDev.setDivider(null);
        mLvDev.setDividerHeight(mOrgDivHeight);
		mLvDev.setXListViewListener(mPullDownRefresh);
		mLvDev.setOnItemClickListener(this);
		((DeviceListAdapter) mDevAdapter).mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		mDevManager.setOnUpdateUIListener(this);
		mDevAdapter.setDevFunClickListener(this);

        // The drag-sort controller is both the float view manager and the touch listener of the
        // simple list, so drags start from the handle view set in buildController.
        mController = buildController(mSimpleDeviceList);
        mSimpleDeviceList.setFloatViewManager(mController);
        mSimpleDeviceList.setOnTouchListener(mController);
        mSimpleDeviceList.setDragEnabled(true);
        mSimpleDevAdapter = new DeviceListAdapterSimple(mActivity, mSimpleDeviceList, mDevManager.mDeviceList);
		mSimpleDevAdapter.setIDRListener(mIDRListener);
		mSimpleDeviceList.setAdapter(mSimpleDevAdapter);
        mSimpleDeviceList.setDivider(new ColorDrawable(0xffb0b0b0));
		mSimpleDeviceList.setDividerHeight(1);
		mSimpleDeviceList.setOnItemClickListener(this);

		mListFunctionDialog = new ListFunctionDialog();
		mListFunctionDialog.setOnItemOnClickListener(this);

		// Long press on the simple list opens the function dialog for that device. The device's
		// alarm state and cloud state are passed in, and alarm options are hidden for IDR types.
		// The dialog's callbacks below map back to onFunClick by position.
		mSimpleDeviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignored while dragging. It is also ignored if the dialog is already added, which
				// stops a second show of the same fragment instance.
				if (mDragEnable || mListFunctionDialog.isAdded()) {
					return true;
				}
				mListFunctionDialog.setAlarmState(mDevManager.getCurrentAlarmState(position));
				mListFunctionDialog.show(getActivity().getSupportFragmentManager(), "mListFunctionDialog");
				//设置是否显示报警信息
				mListFunctionDialog.setShowAlarmState(!Define.isIDR(mDevManager.mDeviceList.get(position).st_7_nType));
				mListFunctionDialog.initCloudState(G.ToString(mDevManager.mDeviceList.get(position).st_0_Devmac));
				mListFunctionDialog.setPosition(position);
				return true;
			}
		});

		// The simple list's pull refresh only reloads the list and, unlike the detailed list, does
		// not reset ability data.
		mSimpleDeviceList.setXListViewListener(new DragListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mDevManager.refreshList();
			}

			@Override
			public void onLoadMore() {

			}
		});
        // Moves the dragged device inside the simple adapter and redraws the detailed list. The
        // new order is written to the cache only when drag mode is switched off in initView.
        mSimpleDeviceList.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    SDBDeviceInfo deviceInfo = (SDBDeviceInfo)mSimpleDevAdapter.getItem(from);
                    mSimpleDevAdapter.remove(from);
                    mSimpleDevAdapter.insert(to, deviceInfo);
					mDevAdapter.notifyDataSetChanged();
                }
            }
        });

		checkListEmpty();
	}

	private void initView() {
		// The second right title button toggles drag mode. Value 1 enables dragging and turns off
		// pull refresh, so the gestures do not clash. Any other value restores pull refresh and
		// saves the current order through saveSortInfo.
		mTitle.setSecondRightTvClick(new XTitleBar.OnSecondRightClickListener() {
			@Override
			public void onSecondRightClick() {
				//设置是否可以拖拽
				if (mTitle.getSecondRightValue() == 1) {
					mSimpleDeviceList.setDragEnabled(true);
					mSimpleDevAdapter.setDragEnable(true);
					mSimpleDeviceList.setPullRefreshEnable(false);
					mDragEnable = true;
				} else {
					mSimpleDeviceList.setDragEnabled(false);
					mSimpleDevAdapter.setDragEnable(false);
					mSimpleDeviceList.setPullRefreshEnable(true);
					mDragEnable = false;
					//保存排序信息
					saveSortInfo();
				}
				mSimpleDevAdapter.notifyDataSetChanged();
			}
		});

		mLvDev.setPullLoadEnable(false);
		mLvDev.setPullRefreshEnable(true);
		mSimpleDeviceList.setPullLoadEnable(false);
		mSimpleDeviceList.setPullRefreshEnable(true);

		initRotateAnimation();
	}

	/**
	 * Builds the controller that lets rows of the given list be dragged by the view with id
	 * show_drag_view. Dragging starts on touch down, and the floating row gets a white background.
	 */
	public DragSortController buildController(DragSortListView ListView) {
 		DragSortController controller = new DragSortController(ListView) {
			@Override
			public View onCreateFloatView(int position) {
				return super.onCreateFloatView(position);
			}
    	};
		controller.setDragHandleId(R.id.show_drag_view);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        controller.setSortEnabled(true);
		controller.setBackgroundColor(Color.WHITE);
        return controller;
    }


	/**
	 * The sort cache name, view mode and saved order must be loaded before init(). Reason:
	 * initListener reads mSimpleViewMode, and sortDeviceList reads mDevIdList through the
	 * comparator.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        mCacheSortFileName = CacheConfigUtil.getSortCacheFileName(getContext());
        mSimpleViewMode = SPUtil.getInstance(getContext()).getDeviceListDisplayAsSimple();
		mDevIdList = (List<String>) CacheUtil.getObjectFromFile(getContext().getApplicationContext(), mCacheSortFileName);
		init();
        sortDeviceList();
	}

    /**
     * Loads the four flip animator sets and chains them. When an out-animation ends, visibility is
     * swapped and the matching in-animation starts, so each flip is a two-phase turn.
     */
    private void initRotateAnimation() {
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.right_out_animation);
        mRightInSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.right_in_animation);
        mLeftOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.left_out_animation);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.left_in_animation);

        // The camera distance is scaled by screen density, so the 3D flip keeps its perspective
        // across screens. For example, a density of 3.0 gives 48000.
        int distance = 16000;
        float scale = getResources().getDisplayMetrics().density * distance;
        mLvDev.setCameraDistance(scale);
        mSimpleDeviceList.setCameraDistance(scale);

        // Right-out is used when switching to simple mode: at its end the detailed list hides and
        // the simple list turns in.
        mRightOutSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLvDev.setVisibility(View.INVISIBLE);
                mSimpleDeviceList.setVisibility(View.VISIBLE);
                mRightInSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mLeftOutSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLvDev.setVisibility(View.VISIBLE);
                mSimpleDeviceList.setVisibility(View.INVISIBLE);
                mLeftInSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * True flips from the detailed list to the simple list and shows the drag-mode title button.
     * False flips back and hides that button. The targets are set before start so the shared
     * animator sets act on the right list.
     */
    private void switchViewMode(boolean simpleMode) {
        if (simpleMode) {
            mTitle.setSecondRightIvVisible(View.VISIBLE);
            mTitle.setLeftBtnResource(R.drawable.device_list_view_mode_simple, R.drawable.device_list_view_mode_simple_normal);

            mLvDev.setVisibility(View.VISIBLE);
            mSimpleDeviceList.setVisibility(View.INVISIBLE);
            mRightOutSet.setTarget(mLvDev);
            mRightInSet.setTarget(mSimpleDeviceList);
            mRightOutSet.start();
        } else {
            mTitle.setSecondRightIvVisible(View.GONE);
            mTitle.setLeftBtnResource(R.drawable.device_list_view_mode, R.drawable.device_list_view_mode_simple_normal);

            mSimpleDeviceList.setVisibility(View.VISIBLE);
            mLvDev.setVisibility(View.INVISIBLE);

            mSimpleDeviceList.setVisibility(View.VISIBLE);
            mLeftOutSet.setTarget(mSimpleDeviceList);
            mLeftInSet.setTarget(mLvDev);
            mLeftOutSet.start();
        }
    }

    /**
     * The view-mode switch exists only when com.sydevia.utils.Define.IS_NEUTRAL is set. The
     * add-device button is wired in every build.
     */
    private void initListener() {
        // The first display uses GONE with no animation, while later switches go through
        // switchViewMode and its flip animations.
        if (com.sydevia.utils.Define.IS_NEUTRAL) {
            if(mSimpleViewMode) {
                mLvDev.setVisibility(View.GONE);
                mSimpleDeviceList.setVisibility(View.VISIBLE);
                mTitle.setLeftBtnResource(R.drawable.device_list_view_mode_simple, R.drawable.device_list_view_mode_normal);
                mTitle.setSecondRightIvVisible(View.VISIBLE);
            } else {
                mLvDev.setVisibility(View.VISIBLE);
                mSimpleDeviceList.setVisibility(View.GONE);
                mTitle.setLeftBtnResource(R.drawable.device_list_view_mode, R.drawable.device_list_view_mode_simple_normal);
                mTitle.setSecondRightIvVisible(View.GONE);
            }

            mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
                @Override
                public void onLeftclick() {
                    mSimpleViewMode = !mSimpleViewMode;

                    switchViewMode(mSimpleViewMode);
                    // 保存偏好配置
                    SPUtil.getInstance(getContext()).setDeviceListDisplayAsSimple(mSimpleViewMode);
                }
            });
        }
		// Opens the add-device screen and resets the button's selected value to 0.
		mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
			@Override
			public void onRightClick() {
			    startActivity(new Intent(mActivity, AddDeviceActivity.class));
				//使添加设备按钮处于未选中状态
				mTitle.setRightBtnValue(0);
			}
		});
	}

	/**
	 * Handles a pending serial in DataCenter.mTurnToAddDevSN. If that serial is not in the list,
	 * the serial-add screen opens. If it is, the monitor opens for that device alone and the
	 * pending serial is cleared.
	 */
	private void dealWithWebOpen() {
		if (XUtils.isSn(DataCenter.Instance().mTurnToAddDevSN)) {
			boolean isDevExist = false;
			SDBDeviceInfo existInfo = null;
			for (SDBDeviceInfo info : DataCenter.Instance().GetDevList()) {
				if (StringUtils.contrast(G.ToString(info.st_0_Devmac), DataCenter.Instance().mTurnToAddDevSN)) {
					isDevExist = true;
					existInfo = info;
					break;
				}
			}
			// This branch leaves mTurnToAddDevSN set.
			if (!isDevExist) {
				mActivity.startActivity(new Intent(mActivity, SnAddDevActivity.class));
			} else {
                if (existInfo != null) {
                    // The arrays are sized 4 to match dealWithMoreChnPlay, but only slot 0 is
                    // filled here. The rest stay null and 0, and no review handles are passed.
                    String[] devIds = new String[4];
                    int[] devTypes = new int[4];
                    devIds[0] = DataCenter.Instance().mTurnToAddDevSN;
                    devTypes[0] = existInfo.st_7_nType;
                    openChannel(devIds, devTypes, existInfo, null);
                    DataCenter.Instance().mTurnToAddDevSN = null;
                }
			}
		}
	}

	/**
	 * Reposts a push message that was queued in DataCenter through EventBus after 500 ms, then
	 * clears the queue. The reposted message is taken from DataCenter when the delay ends, not
	 * when it was scheduled.
	 */
	private void dealWithUntreatedPushMsg() {
		if (DataCenter.Instance().mToBeTreatedPushMsg != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(DataCenter.Instance().mToBeTreatedPushMsg);
					DataCenter.Instance().mToBeTreatedPushMsg = null;
				}
			}, 500);
		}
	}

	/**
	 * Points the manager and both adapters at the given list. Every position-based handler in this
	 * class indexes mDevManager.mDeviceList, so the three must stay in step.
	 */
	public void onUpdateListView(List<SDBDeviceInfo> mlist) {
		this.mDevManager.mDeviceList = mlist;
		mDevAdapter.updateData(mlist);
		mSimpleDevAdapter.updateData(mlist);
	}

	/**
	 * The guide overlay points at the add-device button and the detailed list. It appears only
	 * while SPUtil reports first use.
	 */
	private void showFirstUseGuidePage() {
		if(SPUtil.getInstance(mActivity).isFirstTimeUseXWorld()){
			//如果是第一次启动X-WORLD，显示引导界面
			DeviceMainGuideHover hover = new DeviceMainGuideHover(mActivity, mTitle.getRightBtn(), mLvDev);
			hover.showHover();
		}
	}

	/**
	 * Called by DeviceManager with a type code. 0 reloads the list. 1 reloads both adapters and
	 * may show the first-use guide. 2 ends the pull-refresh animation on both lists. 3 reloads the
	 * list and updates the empty tip. Other codes are ignored.
	 */
	@Override
	public void onUpdate(int type, int value, Object data) {

		switch (type) {
		case 0:
			onUpdateListView(DataCenter.Instance().GetDevList());
			break;
		case 1:
			mDevAdapter.updateData(DataCenter.Instance().GetDevList());
			mSimpleDevAdapter.updateData(DataCenter.Instance().GetDevList());
			showFirstUseGuidePage();
			break;
		case 2:
			mLvDev.stopRefresh();
			mSimpleDeviceList.stopRefresh();
			break;
		case 3:
			onUpdateListView(DataCenter.Instance().GetDevList());
            checkListEmpty();
			break;
		}
	}

    /**
     * An empty or null list shows the add-device tip and hides the delete tip. A non-empty list
     * hides only the add tip and leaves the delete tip unchanged.
     */
    private void checkListEmpty() {
        if (mDevManager.mDeviceList == null || mDevManager.mDeviceList.size() == 0) {
            mAddDevTip.setVisibility(View.VISIBLE);
            mDeleteDevTip.setVisibility(View.GONE);
        } else {
            mAddDevTip.setVisibility(View.GONE);
        }
    }



	/**
	 * Ends the refresh animation on both lists only when asked with true.
	 */
	@Override
	public void onResetRefreshLayout(boolean b) {
		if (b) {
			mLvDev.stopRefresh();
			mSimpleDeviceList.stopRefresh();
		}
	}

    /**
     * funcType picks the action for the device at position. 0 shares it, 1 opens the dynamic alarm
     * screen, 2 opens messages, 3 opens settings and 4 opens cloud storage.
     */
    @Override
	public void onFunClick(int funcType, int position) {
		// The device's serial, type and info are published to DataCenter before any branch. Every
		// branch, including the early returns, leaves them set to this device.
		String devId = G.ToString(mDevManager.mDeviceList.get(position).st_0_Devmac);
		DataCenter.Instance().mDevType = mDevManager.mDeviceList
				.get(position).st_7_nType;
		DataCenter.Instance().strOptDevID = devId;
        DataCenter.Instance().setCurrentSDBDeviceInfo(mDevManager.mDeviceList.get(position));
		Intent it = null;
		switch (funcType) {
		case 0: // 跳转到分享设备

            // Sharing is refused with a toast when the login type is 3.
            if (DataCenter.Instance().getLoginSType(getContext()) == 3){
                Toast.makeText(getActivity().getApplicationContext(), FunSDK.TS("AP_CONNECT_IS_NOT_SUPPORT"), Toast.LENGTH_SHORT).show();
                return;
            }

            String devPwd = FunSDK.DevGetLocalPwd(devId);
            // The share key comes from FunSDK, built from the serial, the user name admin, the
            // locally stored password and the device type. It goes into the share link together
            // with the app's DEVICE_SHARE_URL metadata, icon and app name.
            String devInfo = FunSDK.EncDevInfo(DataCenter.Instance().strOptDevID, "admin", devPwd, DataCenter.Instance().mDevType);
			Map<String, String> params = new HashMap<>();
			params.put("key", devInfo);
            try {
                String APP_URL = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("DEVICE_SHARE_URL");
                params.put("url", APP_URL);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String path = "http://mi.vendor.example/share/index.html";
			params.put("ico", "https://app.vendor.example/icon/" + mActivity.getPackageName());
            try {
                params.put("appName", URLEncoder.encode(mActivity.getString(R.string.app_name), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
			// Builds the query string by joining each param as key=value&. HashMap gives no fixed
			// param order.
			StringBuilder sb = new StringBuilder(path);
			sb.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
			// Removes the trailing & left by the loop. The map always has at least key and ico, so
			// the string never ends at ?.
			sb.deleteCharAt(sb.length() - 1);
			ShareToPlatform.getInstance(mActivity).shareWeb1(sb.toString());
			return;
		case 1:
			// Login type 2 blocks the dynamic alarm screen with the local-mode tip, and offline
			// devices get func_tip.
			if (DataCenter.Instance().getLoginSType(getContext()) == 2){
				Toast.makeText(mActivity, FunSDK.TS("func_tip_local"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!mDevManager.mDeviceList.get(position).isOnline) { // 查看动态，看家模式
				Toast.makeText(mActivity, FunSDK.TS("func_tip"),
						Toast.LENGTH_SHORT).show();
				return;
			}

			it = new Intent(mActivity, DevDyncAlarmActivity.class);
			break;
		case 2: {

            if (DataCenter.Instance().getLoginSType(getContext()) == 3){
                Toast.makeText(getActivity().getApplicationContext(), FunSDK.TS("AP_CONNECT_IS_NOT_SUPPORT"), Toast.LENGTH_SHORT).show();
                return;
            }

			if (DataCenter.Instance().getLoginSType(getContext()) == 2){
				Toast.makeText(mActivity, FunSDK.TS("func_tip_local"), Toast.LENGTH_SHORT).show();
				return;
			}

            // Type 7 devices that are online ask mDevManager whether door-lock messages apply.
            // Offline type-7 devices and other types go straight to AlarmMessActivity, except type
            // 286326823, which opens the door-lock message screen without a lock id.
            SDBDeviceInfo info = mDevManager.mDeviceList.get(position);
            if (info.st_7_nType == 7) {
				if (info.isOnline) {
					LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Waiting2"));
					// The loading dialog is dismissed only in onSuccess. There, a true flag with a
					// non-null id opens door-lock messages, and anything else opens the plain
					// alarm message screen.
					mDevManager.checkSupportDoorlock(devId, new IDRCallback<Pair<Boolean, String>>() {
						@Override
						public void onSuccess(@Nullable Pair<Boolean, String> pair) {
							LoadingDialog.getInstance(mActivity).dismiss();
                            // 支持门锁
							if (pair.first && pair.second != null) {
                                DoorLockMsgPreActivity.actionStart(mActivity, devId, pair.second, DataCenter.Instance().mDevType, DataCenter.Instance().mDevType != 286326823);
							} else {
                                Intent it = new Intent(mActivity, AlarmMessActivity.class);
                                it.putExtra("devType", DataCenter.Instance().mDevType);
                                startActivity(it);
                            }
						}

						@Override
						public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {

						}
					});
				} else {
                    Intent it1 = new Intent(mActivity, AlarmMessActivity.class);
                    it1.putExtra("devType", DataCenter.Instance().mDevType);
                    startActivity(it1);
                }
            } else if (info.st_7_nType == 286326823) {
			    DoorLockMsgPreActivity.actionStart(mActivity, devId, "", DataCenter.Instance().mDevType, DataCenter.Instance().mDevType != 286326823);
			} else {
                Intent it1 = new Intent(mActivity, AlarmMessActivity.class);
                it1.putExtra("devType", DataCenter.Instance().mDevType);
                startActivity(it1);
            }
			return;
		}
		case 3:

			// Settings need the device online. IDR types go through the IDR settings path and
			// return early. All other types open DevSettingActivity after the switch.
			if (!mDevManager.mDeviceList.get(position).isOnline) {
				Toast.makeText(mActivity, FunSDK.TS("func_tip"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (Define.isIDR(mDevManager.mDeviceList.get(position).st_7_nType)) {
				// When IDRModel.isUnWeakUp reports the device, its state is first fetched from the
				// server. Only the Integer 1 leads on to stopping the preload and opening IDR
				// settings; any other result shows Can_Not_Wake_Up.
				if(IDRModel.isUnWeakUp(devId)) {
					LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Waiting2"));
					mIDRDevListPresenter.getDevStateFromServer(devId, new CallBack() {
						@Override
						public void onError(Message msg, MsgContent ex) {
							Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
							LoadingDialog.getInstance(mActivity).dismiss();
						}

						@Override
						public void onFail(int status) {
							Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
							LoadingDialog.getInstance(mActivity).dismiss();
						}

						@Override
						public void onSuccess(Object obj) {
							LoadingDialog.getInstance(mActivity).dismiss();
							if (obj instanceof Integer) {
								if ((Integer) obj == 1) {
									mIDRDevListPresenter.stopPreload(G.ToString(mDevManager.mDeviceList.get(position).st_0_Devmac));
                                    IDRMainSetActivity.actionStart(mActivity, Integer.MIN_VALUE, 1);
                                } else {
                                    Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                                }
							} else {
								Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
							}
						}
					});
					return;
				}
				// Within the IDR branch, type 286326823 opens door-lock settings, and other IDR
				// types stop their preload before IDR settings open.
				if (mDevManager.mDeviceList.get(position).st_7_nType == 286326823) {
                    startActivity(new Intent(mActivity, DoorLockMainSetActivity.class));
                } else {
				    mIDRDevListPresenter.stopPreload(G.ToString(mDevManager.mDeviceList.get(position).st_0_Devmac));
                    IDRMainSetActivity.actionStart(mActivity, Integer.MIN_VALUE, 1);
                }
				return;
			} else {
				it = new Intent(mActivity, DevSettingActivity.class);
			}

			break;
		case 4:
            // Clears the first-time flag before opening cloud storage. Per the inline comment, the
            // page reads this flag to decide on its guide.
            SPUtil.getInstance(mActivity).setSettingParam("is_first_show_cloud", false);//是否第一次打开云存储页面，用来判断是否显示新手引导
			it = new Intent(mActivity, CloudWebActivity.class);
			break;
		default:
			break;
		}
		// Cases that return early never reach here. Only cases 1, 3 (non-IDR) and 4 set it; case 2
		// starts its activities itself, and unknown codes leave it null, so nothing starts.
		if (it != null)
			startActivity(it);
	}

	/**
	 * Shows the password error dialog over the current activity. When that dialog resends, weakUp
	 * runs again for the same serial, so a corrected password retries the wake-up.
	 */
	private void passError(final String sn, Message msg) {
		XMPromptDlg.showPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(sn), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
			@Override
			public void onSendMsg(int msgId) {
				weakUp(sn);
			}
		});
	}

	/**
	 * Asks the presenter to wake the IDR device. Both outcomes redraw its row in both lists, and
	 * each override ends in the WeakUpCallBack's own handling.
	 */
	private void weakUp(final String sn) {

		mIDRDevListPresenter.weakUp(sn, new IDRDevListPresenter.WeakUpCallBack(getActivity().getApplicationContext()) {

			@Override
			public void onError(Message msg, MsgContent ex) {
				WeakUp weakUp = (WeakUp) msg.obj;
				// Error code -11301 opens the password dialog through passError. For every error
				// the row is redrawn and the device state is refreshed.
				if (msg.arg1 == -11301) {//密码错误
					passError(weakUp.getSN(), msg);
				}
				mDevAdapter.refreshIDRItem(mLvDev, weakUp.getSN(), weakUp.getState());
				mSimpleDevAdapter.refreshIDRItem(weakUp.getSN());

				//刷新设备状态
				mDevManager.refreshState(weakUp.getSN());

				super.onError(msg, ex);
			}

			@Override
			public void onFail(int status) {
				super.onFail(status);
			}

			@Override
			public void onSuccess(WeakUp obj) {

				mDevAdapter.refreshIDRItem(mLvDev, obj.getSN(), obj.getState());
				mSimpleDevAdapter.refreshIDRItem(obj.getSN());
				if (!Define.playDevicesContains(obj.getSN())) { // preload when the device isn't in the play list
					mIDRDevListPresenter.preload(obj.getSN());
				} 
				super.onSuccess(obj);
			}
		});
	}

	/**
	 * Opens live view for the tapped device. IDR devices may first need waking, or may return
	 * early depending on the state code from the presenter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the simple list are dropped while drag mode is on, so a drag does not also open
		// the monitor.
		if (parent.getId() == mSimpleDeviceList.getId() && mDragEnable) {
			return;
		}

		final SDBDeviceInfo info = mDevManager.mDeviceList.get(position);
		String devId = G.ToString(info.st_0_Devmac);

		if (!info.isOnline) {
			Toast.makeText(mActivity, FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
			return;
		}

		// MoreClickManager counts clicks per view and position key, and a count above 1 is treated
		// as a repeat.
		int num = MoreClickManager.getInstance().addClick(getActivity(), view.hashCode() + "_" + position);

		if (num > 1) { // repeated clicks are ignored
			return;
		} else {
			// IDR handling is skipped when the login type is 3, so those devices go straight to
			// dealWithMoreChnPlay.
			if (Define.isIDR(info.st_7_nType) && DataCenter.Instance().getLoginSType(getContext()) != 3) {
				int power = Define.getPower(getContext(), devId);
				if (power >= 0 && power <= 2) { // power low
					Toast.makeText(getContext(),
							FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
				}
				// 10000 and 10004 return, the latter with a Wake_Up_Later toast. 10002 starts
				// weakUp and the wake animation. 10003 does the same, or a server check first,
				// unless IDRModel.isWeak says otherwise, in which case it falls through to play.
				// Other codes play directly.
				switch (mIDRDevListPresenter.getIDRState(devId)) {
					case 10000:
						return;
					case 10002:
						weakUp(G.ToString(info.st_0_Devmac));

						mSimpleDevAdapter.idrWeakAnim(position);
						mDevAdapter.idrWeakAnim(position);
						return;
					case 10003:
						if (!IDRModel.isWeak(devId)) { // real dormancy
							// Same server check as in onFunClick case 3. Only the Integer 1
							// continues to play, and the loading dialog is dismissed on every
							// path.
							if(IDRModel.isUnWeakUp(devId)) {
								LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Waiting2"));
								mIDRDevListPresenter.getDevStateFromServer(devId, new CallBack() {
									@Override
									public void onError(Message msg, MsgContent ex) {
										Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
										LoadingDialog.getInstance(mActivity).dismiss();
									}

									@Override
									public void onFail(int status) {
										Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
										LoadingDialog.getInstance(mActivity).dismiss();
									}

									@Override
									public void onSuccess(Object obj) {
										LoadingDialog.getInstance(mActivity).dismiss();
										if (obj instanceof Integer) {
											if ((Integer) obj == 1) {
												dealWithMoreChnPlay(info, position);
											} else {
												Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
										}
									}
								});
								return;
							}

							// Wake-up runs asynchronously. The tap ends here and the user taps
							// again once the row shows the new state.
							weakUp(G.ToString(info.st_0_Devmac));

							mSimpleDevAdapter.idrWeakAnim(position);
							mDevAdapter.idrWeakAnim(position);
							return;
						}
						break;
					case 10004:
						Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Wake_Up_Later"), Toast.LENGTH_SHORT).show();
						return;
					default:
						break;
				}
			}
		}
		// Reached for non-IDR devices, for login type 3, and for IDR states that need no wake-up.
		dealWithMoreChnPlay(info, position);
	}
	
	/**
	 * Fills up to 4 monitor slots. The tapped device goes in slot 0, followed by the next online,
	 * non-IDR devices after it in list order.
	 */
	private void dealWithMoreChnPlay(SDBDeviceInfo info, int position) {
		DataCenter.Instance().mDevType = info.st_7_nType;
		String[] devIds = new String[4];
		int[] devTypes = new int[4];
		int devIdPos = 1;
		devIds[0] = G.ToString(mDevManager.mDeviceList.get(position).st_0_Devmac);
		devTypes[0] = mDevManager.mDeviceList.get(position).st_7_nType;
		// Example: tapping position 2 in a list of 7 where positions 3 and 5 are online cameras
		// gives slots [2, 3, 5, null]. Unfilled slots stay null with type 0.
		for (int i = position + 1; i < mDevManager.mDeviceList.size() && devIdPos < 4; i++) {
			if (mDevManager.mDeviceList.get(i).isOnline && !Define.isIDR(mDevManager.mDeviceList.get(i).st_7_nType)) {
				devIds[devIdPos] = G.ToString(mDevManager.mDeviceList.get(i).st_0_Devmac);
				devTypes[devIdPos] = mDevManager.mDeviceList.get(i).st_7_nType;
				devIdPos++;
			}
		}
		// Only an IDR first device sends a preload review handle, from the presenter, in slot 0.
		// Otherwise the handle array is null.
		if (Define.isIDR(devTypes[0])) {
			int[] preload = new int[] { mIDRDevListPresenter.getPreloadReviewHandle(devIds[0]), 0, 0, 0};
			openChannel(devIds, devTypes, info, preload);
		} else {
			openChannel(devIds, devTypes, info, null);
		}
	}

	/**
	 * Publishes the first device to DataCenter and chooses the door-lock monitor for type
	 * 286326823, or the general monitor otherwise. The arrays are passed as extras under the keys
	 * devIds, devTypes and reviewHandles.
	 */
	private void openChannel(String[] devIds, int[] devTypes, SDBDeviceInfo info, int[] preload) {
		DataCenter.Instance().strOptDevID = devIds[0];
        DataCenter.Instance().setCurrentSDBDeviceInfo(info);
		Intent it = null;
		if (devTypes[0] == 286326823) { // 智能门锁
			it = new Intent(mActivity, DoorLockMonitorActivity.class);
		} else {
			it = new Intent(mActivity, MonitorActivity.class);
		}
		// reviewHandles may be null, and the monitor receives it as given.
		it.putExtra("devIds", devIds);
		it.putExtra("devTypes", devTypes);
		it.putExtra("reviewHandles", preload);
		startActivity(it);
	}

    /**
     * 设备列表排序
     */
    @Override
    public void sortDeviceList() {
        // Sorts a copy of DataCenter's list, stores it back and points the manager at it. The
        // adapters pick up the new list on the next onUpdateListView, for example in onResume.
        List<SDBDeviceInfo> deviceInfos = new ArrayList<>();
        deviceInfos.addAll(DataCenter.Instance().GetDevList());
        Collections.sort(deviceInfos, new DeviceComparator());
        DataCenter.Instance().setDevList(deviceInfos);
        mDevManager.mDeviceList = DataCenter.Instance().GetDevList();
    }

    @Override
    public void UpdateDeviceAlarmState() {
        mDevAdapter.notifyDataSetChanged();
    }

    /**
     * Devices in the saved order come first, by their saved index. Unsaved devices follow: online
     * ones before offline ones, then by serial string.
     */
    private class DeviceComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {

            SDBDeviceInfo dev1 = (SDBDeviceInfo) lhs;
            SDBDeviceInfo dev2 = (SDBDeviceInfo) rhs;

            int dev1OrderNum = getSortOrderNum(dev1);
            int dev2OrderNum = getSortOrderNum(dev2);
            // Example: saved order [B, A], devices A, B and C. The keys are 1, 0 and -1, giving B,
            // A, C.
            if (dev1OrderNum < 0 && dev2OrderNum < 0) {
                if (dev1.isOnline && !dev2.isOnline) {
                    return -1;
                } else if (!dev1.isOnline && dev2.isOnline) {
                    return 1;
                } else {
                    return G.ToString(dev1.st_0_Devmac).compareTo(G.ToString(dev2.st_0_Devmac));
                }
            } else if(dev1OrderNum < 0 && dev2OrderNum >= 0) {
                // An unsaved device sorts after any device that has a saved index.
                return 1;
            } else if(dev1OrderNum >= 0 && dev2OrderNum < 0) {
                return -1;
            } else {
                // Both devices are saved, so they compare by saved index. Equal keys return 0.
                return dev1OrderNum > dev2OrderNum ? 1 : dev1OrderNum == dev2OrderNum ? 0 : -1;
            }
        }
    }

    /**
     * The function dialog's actions map onto onFunClick codes: share 0, messages 2, settings 3,
     * look-home 1, cloud 4. Delete goes straight to removeDev.
     */
    @Override
    public void shareWithFamily(int position) {
        // 分享设备
        onFunClick(0, position);
    }

    @Override
    public void notifactionMessage(int position) {
        onFunClick(2, position);
    }

    @Override
    public void set(int position) {
        onFunClick(3, position);
    }

    @Override
    public void delete(final int position) {
        mDevManager.removeDev(position);
    }

    @Override
    public void lookHome(int position) {
        onFunClick(1, position);
    }

    @Override
    public void cloud(int position) {
        onFunClick(4, position);
    }

    /**
     * Returns the device's index in the saved order, or -1 when there is no saved list or the
     * serial is absent from it.
     */
    private int getSortOrderNum(SDBDeviceInfo dev) {
        return mDevIdList != null ? mDevIdList.indexOf(G.ToString(dev.st_0_Devmac)) : -1;
    }

    /**
     * Replaces the saved order with the current list order and writes it to the cache file. After
     * this, every current device has a key equal to its position.
     */
    public void saveSortInfo() {
        mCacheSortFileName = CacheConfigUtil.getSortCacheFileName(getContext());
        if (mDevIdList == null) {
            mDevIdList = new ArrayList<>();
        }

        mDevIdList.clear();
        for (SDBDeviceInfo deviceInfo : mDevManager.mDeviceList) {
            mDevIdList.add(G.ToString(deviceInfo.st_0_Devmac));
        }

        CacheUtil.saveObjectToFile(getContext(), (Serializable)mDevIdList, mCacheSortFileName);
    }

    /**
     * Registers for EventBus here so the subscribers below are matched by the unregister call in
     * onDestroyView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		EventBus.getDefault().register(this);
    }

    /**
     * Undoes what MyOnCreate and onViewCreated set up. The receiver is unregistered only if
     * idrInit registered it, and the IDR presenter is released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
		if (mIsRegisterDevReceiver)
			getActivity().unregisterReceiver(mDeviceUpdateReceiver);
		EventBus.getDefault().unregister(this);
		mIDRDevListPresenter.destroy();
    }

	/**
	 * Hands a server-reported IDR state change to the presenter.
	 */
	@Override
	public void idrStateChange(String sn, int state) {
		mIDRDevListPresenter.refreshFromServerState(sn, state);
	}

	/**
	 * Runs on the main thread because it redraws list rows. The device state is refreshed later,
	 * after the delay the event carries, in milliseconds.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiverIDRSleep(IDRStateResult sr) {
		mDevAdapter.refreshIDRItem(mLvDev, sr.getSN(), sr.getState());
		mSimpleDevAdapter.refreshIDRItem(sr.getSN());

		//延时刷新设备状态
		String sn = sr.getSN();
		// Uses the main looper so the delayed refresh runs on the UI thread no matter where the
		// handler is built.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				mDevManager.refreshState(sn);
			}
		}, sr.getDelayUpdateDevStateTimes());

	}

	/**
	 * An incoming IDR call stops that device's preload. It has no thread mode, so EventBus uses
	 * its default mode.
	 */
	@Subscribe
	public void receiverIDRCall(IDRReceiverCall call) {
		if (mIDRDevListPresenter != null) {
			mIDRDevListPresenter.stopPreload(call.getSN());
		}
	}

    @Override
    public void onPause() {
        super.onPause();
    }

	/**
	 * The delete tip is hidden each time the fragment stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mDeleteDevTip.setVisibility(View.GONE);
	}

	/**
	 * Releases the DeviceManager only if initData created it.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();
		if (mDevManager != null) {
			mDevManager.onDestroy();
		}
    }

	/**
	 * A message id of 1 records the index of the device whose serial matches. A serial that is not
	 * found stores -1, so nothing scrolls.
	 */
	@Subscribe
	public void locateDevice(MessageEvent messageEvent) {
		if (messageEvent == null || mDevManager == null) {
			return;
		}

		if (messageEvent.getMessageId() == 1){
			String srcDevID = messageEvent.getDevId();

			int posIndex = -1;
			for (int i = 0; i < mDevManager.mDeviceList.size(); i++) {
				if ((null != mDevManager.mDeviceList.get(i))
						&& (srcDevID
						.equals(G.ToString(mDevManager.mDeviceList
								.get(i).st_0_Devmac)))) {
					posIndex = i;
					break;
				}
			}
			mShowPosition = posIndex;
			return;
		}
	}

    /**
     * Consumes mShowPosition once. It marks the row in whichever list is active and scrolls that
     * list to the adapter index plus one.
     */
    private void scrollListView() {
        if (mShowPosition >= 0) {
            if (mSimpleViewMode) {
                mSimpleDevAdapter.setLocation(mShowPosition);
                // The offset of 200 pixels keeps the row below the top edge, and setSelection then
                // snaps it into place.
                mSimpleDeviceList.smoothScrollToPositionFromTop(mShowPosition + 1, 200);
                mSimpleDeviceList.setSelection(mShowPosition + 1);
            } else {
                mDevAdapter.setLocation(mShowPosition);
                mLvDev.smoothScrollToPositionFromTop(mShowPosition + 1, 200);
                mLvDev.setSelection(mShowPosition + 1);
            }
            mShowPosition = -1;
        }
    }
}
