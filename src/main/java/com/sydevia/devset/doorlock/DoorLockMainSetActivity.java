/*
 * Door-lock settings screen: each ListSelectItem row opens a sub-settings activity through
 * OnClicked. On create it shows a wake-up dialog and starts IDRModel with mCreateCallBack. On
 * success, getConfig loads the device's SystemFunctionBean through BaseRepository, hides rows the
 * device lacks, refreshes the cloud-storage row and asks the server whether this account is the
 * device master; the 5072 case of OnFunSDKResult then runs checkIsMasterAccount. onRestart repeats
 * the master and cloud checks and restarts IDRModel with mRestartCallBack. The idrStartPlay extra
 * decides whether battery prompts appear and whether onDestroy sends the device back to sleep.
 */
package com.sydevia.devset.doorlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.BatteryStorageResult;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.model.LowPowerPrompt;
import com.sydevia.MainActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevAboutSettingActivity;
import com.sydevia.devset.DevStorageSettingActivity;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.BasicSet.BasicSetActivity;
import com.sydevia.devset.IDR.HumanDetection.HumanDetectionActivity;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDR.PassAndPermAcrivity;
import com.sydevia.devset.IDR.intervalManager.IntervalManagerActivity;
import com.sydevia.devset.IDR.nodisturb.NoDisturbActivity;
import com.sydevia.devset.IDR.reservation.CallListActivity;
import com.sydevia.devset.doorlock.advanced.DoorlockAdvancedActivity;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.devset.doorlock.notice.DoorLockNoticeActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.utils.CheckNetWork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 主设置界面
 */
public class DoorLockMainSetActivity extends BaseActivity {
	/**
	 * Every row registered in initView; a row left out of this list gets neither the click
	 * listener nor the right-image handler.
	 */
	private List<ListSelectItem> lsis;
	private ListSelectItem lsiBasic;// 基本设置
	private ListSelectItem lsiPassword;// 密码设置
	private ListSelectItem lsiAdvanced;// 高级设置
	private ListSelectItem lsiStorage;// 存储设置
	private ListSelectItem lsiAlarm;// 报警设置
	private ListSelectItem lsiCall;//呼叫设置
	private ListSelectItem lsiHumanDetection;// 人体检测
	private ListSelectItem lsiMotionDetection;// 移动侦测
	private ListSelectItem lsiSensoryInteraction;//感应交互
	private ListSelectItem lsiNoDisturb;// 免打扰设置
	private ListSelectItem lsiCallReservation;
	private ListSelectItem lsiAbout;// 关于
	private ListSelectItem mListCloudStorage;//云存储
	private ListSelectItem mListDLPower;//门锁授权
	private ListSelectItem lsiIntervalManager;	//间隔唤醒
	/**
	 * Set on getConfig's success and may be null, in which case the optional rows keep the
	 * visibility they already have.
	 */
	private SystemFunctionBean systemFunctionBean;				//设备能力集

	/**
	 * Makes a tap on a row's right image behave like a tap on the row itself, so it reaches the
	 * same OnClicked branch.
	 */
	private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {

		@Override
		public void onClick(ListSelectItem item, View view) {
			item.performClick();
		}
	};

	/**
	 * Retry hook handed to ErrorManager when getConfig fails: shows the loading dialog again and
	 * repeats getConfig.
	 */
	private PwdErrorManager.OnRepeatSendMsgListener onRepeatSendMsgListener = new PwdErrorManager.OnRepeatSendMsgListener() {
		@Override
		public void onSendMsg(int seq) {
			getLoadingDlg().show();
			getConfig();
		}
	};

	/**
	 * status is stored as the storage extra read by initData; passing 1 for idrStartPlay enables
	 * the battery prompts and the sleep handling in onDestroy.
	 */
	public static void actionStart(Context context, int status, int  idrStartPlay) {
		Intent intent = new Intent(context, DoorLockMainSetActivity.class);
		intent.putExtra("storage", status);
		intent.putExtra("idrStartPlay", idrStartPlay);
		context.startActivity(intent);
	}

	private IDRModel mIDRModel;
	private BatteryStorageResult mBatteryStorageResult;

	/**
	 * Created lazily by getConfig and reused on retries; onDestroy releases it only if it was
	 * created.
	 */
	private BaseRepository repository;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.doorlockset_main_act);
		// Registered before IDRModel starts so BatteryStorageResult events posted during wake-up
		// are caught; unregistered in onDestroy.
		EventBus.getDefault().register(this);
		// initView must run first, because the create callback can reach getConfig, which uses the
		// row fields.
		initView();
		initData();
	}

	private void initData() {
		// Dismissed in mCreateCallBack on errors, on success only for login types 2 and 3,
		// otherwise by the 5072 case in OnFunSDKResult.
		getLoadingDlg().show(FunSDK.TS("Waking_up"));
		mIDRModel = new IDRModel(this, 21, GetCurDevId());
		mIDRModel.onCreate(mCreateCallBack);
		// Integer.MIN_VALUE marks an absent extra; a supplied status then wins over IDRModel's
		// last status in checkSDCard until an EventBus update replaces it.
		int storage = getIntent().getIntExtra("storage", Integer.MIN_VALUE);
		if (storage != Integer.MIN_VALUE)
			mBatteryStorageResult = new BatteryStorageResult(storage);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		XTitleBar title = findViewById(R.id.dev_set_title);
		title.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		lsis = new ArrayList<>();
		lsiBasic = findViewById(R.id.basic_set);
		lsis.add(lsiBasic);
		lsiPassword = findViewById(R.id.pwd_set);
		lsis.add(lsiPassword);
		lsiAdvanced = findViewById(R.id.advanced_set);
		lsis.add(lsiAdvanced);
		lsiStorage = findViewById(R.id.storage_set);
		lsis.add(lsiStorage);
		lsiAlarm = findViewById(R.id.alarm_set);
		lsis.add(lsiAlarm);
		lsiCall = findViewById(R.id.call_set);
		lsis.add(lsiCall);
		lsiHumanDetection = findViewById(R.id.human_detection_set);
		lsis.add(lsiHumanDetection);
		lsiMotionDetection = findViewById(R.id.motion_detection_set);
		lsis.add(lsiMotionDetection);
		lsiSensoryInteraction = findViewById(R.id.sensory_interaction_set);
		lsis.add(lsiSensoryInteraction);
		lsiNoDisturb = findViewById(R.id.no_disturb);
		lsis.add(lsiNoDisturb);
		lsiAbout = findViewById(R.id.about_set);
		lsis.add(lsiAbout);
		mListCloudStorage = findViewById(R.id.storage_cloud);
		lsis.add(mListCloudStorage);
		lsiIntervalManager = findViewById(R.id.interval_manager);
		lsis.add(lsiIntervalManager);
		lsiCallReservation = findViewById(R.id.notice_call_reservation);
		lsis.add(lsiCallReservation);
		mListDLPower = findViewById(R.id.door_lock_power);
		lsis.add(mListDLPower);
		// The activity is the click listener for every row, and the right-image listener forwards
		// to the same click.
		for (int i = 0; i < lsis.size(); i++) {
			lsis.get(i).setOnClickListener(this);
			lsis.get(i).setOnRightClick(onRightImageClickListener);
		}
	}

	/**
	 * 通过验证是否From server 检测是设备主人还是子账户
	 * 1 : 设备主人
	 * 其他 : 子账户
	 */
	private void checkIsMasterAccount() {
		// Only a return value of 1 counts as master; any other value is treated as a sub-account.
		final boolean isMaster = FunSDK.SysDevIsMasterAccount(GetCurDevId()) == 1;

		lsiAlarm.setEnabled(isMaster);//子账户不支持报警设置
		// The icon change is posted to the row's message queue rather than applied directly.
		lsiAlarm.post(new Runnable() {
			@Override
			public void run() {
				lsiAlarm.getImageLeft().setBackgroundResource(isMaster ? R.drawable.devset_alarm : R.drawable.devset_alarm_off);
			}
		});

		// 子账号修改默认设备推送状态为关闭
		if (!isMaster) {
			// The saved push flag defaults to true, so a sub-account's first visit clears it and
			// unlinks the device from push; later visits find false and skip the unlink.
			if (SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true)) {
				// 关闭告警推送通知
				SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), false);
				MpsClient.UnlinkDev(GetId(), GetCurDevId(), 0);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getLoadingDlg().show();
		// The loading dialog shown above is dismissed by whichever runs first: the 5072 case in
		// OnFunSDKResult or a mRestartCallBack result.
		FunSDK.SysIsDevMasterAccountFromServer(GetId(), GetCurDevId(), 0);
		mIDRModel.onRestart(mRestartCallBack);

		initCloudStorage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIDRModel.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mIDRModel.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Only for screens opened with idrStartPlay 1: stops play, queues the device for sleep and
		// posts its wake state, reporting 10003 wherever the model returns 10000.
		if (getIntent().getIntExtra("idrStartPlay", 0) == 1) {
			Define.exitPlayDevices(GetCurDevId());
			IDRModel.addToSleepQueue(this, GetCurDevId());
			int state = mIDRModel.getWeakUpState();
			if (state == 10000)
				state = 10003;
			EventBus.getDefault().post(new IDRStateResult(GetCurDevId(), state));
		}
		// Runs after the wake state above has been read from the model.
		mIDRModel.clear();
		if (repository != null) {
			repository.onDestroy();
		}
	}

	@Override
	public void OnClicked(int widgetId) {
		switch (widgetId) {
			case R.id.advanced_set:
				//跳转至高级参数设置
				startActivity(new Intent(this, DoorlockAdvancedActivity.class));
				break;
			case R.id.pwd_set:
				//跳转至密码设置界面
				startActivity(new Intent(this, PassAndPermAcrivity.class));
				break;
			case R.id.storage_set:
				//跳转至存储设置界面
				if (checkSDCard()) {
					startActivity(new Intent(this, DevStorageSettingActivity.class));
				}
				break;
			case R.id.basic_set:
				//跳转至基本设置界面
				startActivity(new Intent(this, BasicSetActivity.class));
				break;
			case R.id.alarm_set:
				//跳转至通知设置界面
 				startActivity(new Intent(this, DoorLockNoticeActivity.class));
				break;
			case R.id.human_detection_set:
				//跳转至人体检测界面
				startActivity(new Intent(this, HumanDetectionActivity.class));
				break;
			case R.id.interval_manager:
				//跳转至间隔唤醒
				startActivity(new Intent(this, IntervalManagerActivity.class));
				break;
			case R.id.notice_call_reservation:
				//跳转至预约呼叫
				startActivity(new Intent(this, CallListActivity.class));
				break;
			case R.id.no_disturb:
				//跳转至免打扰设置
				startActivity(new Intent(this, NoDisturbActivity.class));
				break;
			case R.id.about_set:
				//跳转至关于页面
				startActivity(new Intent(this, DevAboutSettingActivity.class));
				break;
			case R.id.storage_cloud:
				//跳转至云存储界面
				if (CheckNetWork.NetWorkUseful(this) == 0) {
					Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, CloudWebActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.door_lock_power:
				//跳转至门锁授权界面
				startActivity(new Intent(this, ContactsPowerActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Keeps the latest status posted on EventBus, replacing the one from the launch intent, for
	 * later checkSDCard calls.
	 */
	@Subscribe
	public void receiverStorageBttery(BatteryStorageResult sb) {
		mBatteryStorageResult = sb;
	}

	/**
	 * Example: a status of 1 returns true; 2 or -2 shows the wait-for-card toast and returns
	 * false; any other value, such as 0, shows the no-card toast and returns false. IDRModel's
	 * last status is used only when no BatteryStorageResult is held.
	 */
	private boolean checkSDCard() {
		boolean isCanPlay = false;
		int status;
		if (mBatteryStorageResult != null)
			status = mBatteryStorageResult.getStorageStatus();
		else
			status = mIDRModel.getLastStorageStatus();
		switch (status) {
			case 1:
				isCanPlay = true;
				break;
			case -2:
			case 2:
				Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
				break;
		}
		return isCanPlay;
	}

	private void getConfig() {
		if (repository == null) {
			repository = new BaseRepository();
		}
		repository.getSystemFunction(GetCurDevId(), new IDRCallback<SystemFunctionBean>() {
			@Override
			public void onSuccess(@Nullable SystemFunctionBean data) {
				systemFunctionBean = data;
				if (systemFunctionBean != null) {
					// Each optional row follows its OtherFunction flag; if data is null, the rows
					// keep their current visibility.
					lsiNoDisturb.setVisibility(systemFunctionBean.OtherFunction.SupportNoDisturbing ? View.VISIBLE : View.GONE);
					lsiHumanDetection.setVisibility(systemFunctionBean.OtherFunction.SupportPirAlarm ? View.VISIBLE : View.GONE);
					lsiIntervalManager.setVisibility(systemFunctionBean.OtherFunction.SupportIntervalWakeUp ? View.VISIBLE : View.GONE);
					lsiCallReservation.setVisibility(systemFunctionBean.OtherFunction.SupportReserveWakeUp ? View.VISIBLE : View.GONE);
				}
				// The cloud refresh, battery prompt and master check run whether or not
				// capabilities came back.
				initCloudStorage();
				if(getIntent().getIntExtra("idrStartPlay", 0) == 1) {
					mIDRModel.receiveBatteryInfo(new LowPowerPrompt(DoorLockMainSetActivity.this, mIDRModel.getSN()));
				}
				// The reply is handled by the 5072 case in OnFunSDKResult, which also closes the
				// loading dialog left open for login types other than 2 and 3.
				FunSDK.SysIsDevMasterAccountFromServer(GetId(), GetCurDevId(), 0);
			}

			@Override
			public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorMessage) {
				getLoadingDlg().dismiss();
				// With both a message and content, ErrorManager shows the error and can retry
				// through onRepeatSendMsgListener; otherwise only a non-empty errorMessage is
				// toasted.
				if (msg != null && ex != null) {
					// 错误显示
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, onRepeatSendMsgListener);
				} else {
					if (!TextUtils.isEmpty(errorMessage)) {
						Toast.makeText(DoorLockMainSetActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
			}

		});
	}

	private void initCloudStorage() {
		// Queries the xmc.service abilities and folds three boolean keys into one status; a
		// missing key counts as false.
		SysAbilityManager.getInstance().isSupports(GetCurDevId(), true, new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {
			@Override
			public void onSupportResult(Map<String, Boolean> data) {
				boolean cloudSupport = false;
				boolean cloudEnable = false;
				boolean cloudNormal = false;
				if (data.containsKey("xmc.service.support")) {
					cloudSupport = data.get("xmc.service.support");
				}
				if (data.containsKey("xmc.service.enable")) {
					cloudEnable = data.get("xmc.service.enable");
				}
				if (data.containsKey("xmc.service.normal")) {
					cloudNormal = data.get("xmc.service.normal");
				}
				// normal takes priority over enable, and enable over support. Example: support and
				// enable true with normal false gives 2, the orange out-of-date text; all three
				// false gives 0, which leaves the row's visibility untouched.
				int cloudStatus = cloudNormal ? 1 : (cloudEnable ? 2 : (cloudSupport ? 3 : 0));
				/**
				 * -1:設備已離綫  0:設備不支持雲服務  1：雲服務在正常使用中  2：雲服務已過期  3：雲服務都未開通過，只支持開通
				 */
				switch (cloudStatus) {
					case -1:
					case 0:
						break;
					case 1:
						mListCloudStorage.setVisibility(View.VISIBLE);
						mListCloudStorage.setRightText(FunSDK.TS("in_normal_use"));
						mListCloudStorage.setRightTextColor(getResources().getColor(R.color.healthy_green));

						break;
					case 2:
						mListCloudStorage.setVisibility(View.VISIBLE);
						mListCloudStorage.setRightText(FunSDK.TS("out_of_date"));
						mListCloudStorage.setRightTextColor(getResources().getColor(R.color.warning_orange));
						break;
					case 3:
						mListCloudStorage.setVisibility(View.VISIBLE);
						mListCloudStorage.setRightText(FunSDK.TS("not_opened"));
						mListCloudStorage.setRightTextColor(getResources().getColor(R.color.hint_color));
						break;
					default:
						mListCloudStorage.setVisibility(View.GONE);
						break;
				}
			}
		}, "xmc.service");
	}

	private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {
		@Override
		public void onSuccess(Boolean obj) {
			// Login types 2 and 3 close the dialog here; for other types it stays up through
			// getConfig until the master-account reply.
			if (DataCenter.Instance().getLoginSType(DoorLockMainSetActivity.this) == 2 || 3 == (DataCenter.Instance().getLoginSType(DoorLockMainSetActivity.this))) {
				getLoadingDlg().dismiss();
			}
			getConfig();
		}

		@Override
		public void onError(Message msg, MsgContent ex) {
			getLoadingDlg().dismiss();
			// -11301 opens the password-error dialog, whose resend restarts IDRModel; any other
			// error shows the wake-failed toast.
			if (msg.arg1 == -11301) {
				passError(msg);
			} else {
				Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFail(int statusCode) {
			getLoadingDlg().dismiss();
		}
	};

	private CallBack<Boolean> mRestartCallBack = new CallBack<Boolean>() {
		@Override
		public void onSuccess(Boolean obj) {
			getLoadingDlg().dismiss();
			// Battery info is received again after a restart only for screens opened with
			// idrStartPlay 1, matching the first receive in getConfig.
			if (getIntent().getIntExtra("idrStartPlay", 0) == 1) {
				mIDRModel.reReceiveBatteryInfo(new LowPowerPrompt(DoorLockMainSetActivity.this, mIDRModel.getSN()));
			}
		}

		@Override
		public void onError(Message msg, MsgContent ex) {
			getLoadingDlg().dismiss();
			if (msg.arg1 == -11301) {
				passError(msg);
			} else {
				Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFail(int statusCode) {
			getLoadingDlg().dismiss();
			// Status 3 shows the cannot-wake toast, opens MainActivity and closes this screen;
			// other codes only dismiss the dialog.
			if(statusCode == 3) {
				Toast.makeText(DoorLockMainSetActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
				openActivity(MainActivity.class);
				finish();
			}
		}
	};

	/**
	 * Shows the password-error dialog for the current device; on resend, IDRModel.onCreate runs
	 * again with mCreateCallBack, and the loading dialog returns only if that call reports true.
	 */
	private void passError(Message msg) {
		XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
			@Override
			public void onSendMsg(int seq) {
				boolean on = mIDRModel.onCreate(mCreateCallBack);
				if (on) {
					getLoadingDlg().show();
				}
			}
		});
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
			case 5072: {
				getLoadingDlg().dismiss();
				checkIsMasterAccount();
				// For -604118, confirming the dialog posts MessageEvent(3) on EventBus and closes
				// the screen; the master check above runs in every case.
				if (msg.arg1 == -604118) {//设备已被删除
					XMPromptDlg.onShow(this, FunSDK.TS("Dev_Has_Been_Delete"), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							EventBus.getDefault().post(new MessageEvent(3));
							finish();
						}
					});
				}
				break;
			}

			default:
				break;
		}

		// Returns 0 for every message, whichever case ran.
		return 0;
	}
}
