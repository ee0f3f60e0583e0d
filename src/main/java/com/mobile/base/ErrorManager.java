/*
 * Maps SDK errors to messages and shows them. A lazily built singleton holds a list of (message
 * id, error code, translated text) pairs. ShowError handles a few codes specially: -605005 offers
 * an app restart, -11406 and -400009 are dropped, and the overload shows a password dialog for
 * -11301. Any other code is shown through ErrorPromptDlg, using the list text on an exact id and
 * code match and otherwise a text looked up by reflection over EFUN_ERROR constants.
 */
package com.mobile.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lib.EFUN_ERROR;
import com.lib.ErrorLink;
import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.ui.controls.dialog.ErrorPromptDlg;
import com.sydevia.activity.WelcomePageActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ErrorManager {

	/**
	 * Built on the first Instance call without locking, so that first call should come from a
	 * single thread.
	 */
	private static ErrorManager _pInstance = null;
	ArrayList<ErrorItem> _lists = new ArrayList<ErrorManager.ErrorItem>();

	/**
	 * Texts are translated here, once, in whatever language FunSDK uses when the singleton is
	 * first built.
	 */
	private ErrorManager() {

		AddItem(5109, -10009, FunSDK.TS("EE_LOGIN_ERROR"));
		AddItem(5109, 0,FunSDK.TS("EE_LOGIN_ERROR"));

		AddItem(5100, -10009, FunSDK.TS("EE_LOGIN_ERROR"));
		AddItem(5004, -99992, FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"));
		AddItem(5004, -200004, FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"));

		AddItem(5000, -200001, FunSDK.TS("User_not_exist"));


		AddItem(6201, -99990, FunSDK.TS("EE_NOT_FOUND_CD"));
		AddItem(6201, -100000, FunSDK.TS("EE_NOT_FOUND_CD"));

		AddItem(6003, -201110, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"));

		AddItem(5501, -100000, FunSDK.TS("Device_not_online2"));
		AddItem(5109, -11613, FunSDK.TS("connect_faile")); // 远程连接不上
		AddItem(5046, -213706, FunSDK.TS("already_register_username")); // 注册的用户名已经存在

	}

	public static ErrorManager Instance() {
		if (_pInstance == null) {
			_pInstance = new ErrorManager();
		}
		return _pInstance;
	}

	public int ShowError(int id, int nError, String strError,boolean isChangePage) {
		if(nError == -605005){
			// Confirming schedules the welcome page about one second ahead and then finishes the
			// app's activities, restarting it.
			XMPromptDlg.onShow(APP.CurActive(),  FunSDK.TS("Network_Error_Restart_APP"),new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(APP.CurActive().getApplicationContext(), WelcomePageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					MyApplication application = (MyApplication) APP.CurActive().getApplication();
					PendingIntent restartIntent = PendingIntent.getActivity(
							application, 0,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
					application.finishActivity();
				}
			},null);
			return -1;
		}else if(nError == -11406 || nError == -400009){//参数不存在  || EE_REMOTE_NOT_SUPPORT_THIS_OPT(不支持SDK下发的操作)
			return -1;
		}
		// First exact match wins; for example id 5004 with error -99992 shows the
		// EE_ADD_DEVICE_EXSIT_ERROR text with detail "-99992 5004 " and returns 0.
		for (ErrorItem tmp : _lists) {
			if (tmp.id == id && tmp.nError == nError) {
				ErrorPromptDlg.getInstance(APP.CurActive()).setErrorMsg(tmp.nShowErrorId,nError + " " + id+ " ", isChangePage).onShow();
				return 0;
			}
		}

		// Unmatched pairs still show a dialog but return -1, like the handled-special cases above.
		ErrorPromptDlg.getInstance(APP.CurActive()).setErrorMsg( GetSDKStrErrorByNO(nError),nError + " " + id+ " ", isChangePage).onShow();
		return -1;
	}
    public int ShowError(int id, int nError, String strError, boolean isChangePage, PwdErrorManager.OnRepeatSendMsgListener repeatLs) {
	    // The password dialog is built for the device in DataCenter.strOptDevID, not for anything
	    // derived from id.
	    if (nError == -11301) { // 密码错误
	        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(),
                    DataCenter.Instance().GetDBDeviceInfo(DataCenter.Instance().strOptDevID), id, repeatLs);
	        return 0;
        }
        return ShowError(id, nError, strError, isChangePage);
    }



	public void onDissmiss() {
		ErrorPromptDlg.getInstance(APP.CurActive()).onDissmiss();
	}

	private void AddItem(int id, int nError, String string) {
		ErrorItem item = new ErrorItem(id, nError, string);
		_lists.add(item);
	}

	class ErrorItem {
		private int id;//错误ID
		private int nError;//id发送的控制命令错误码
		private String nShowErrorId;//自定义的弹出信息内容

		public ErrorItem(int id, int nError, String string) {
			this.id = id;
			this.nError = nError;
			this.nShowErrorId = string;
		}

		/**
		 * Toast text is the stored message plus the code, with the SDK message added only when it
		 * is non-empty.
		 */
		public void ShowError(String strError) {
			String str = nShowErrorId + "\n[Error=" + nError + "]";
			if (strError != null && !strError.equals(""))
				str += "\n[ErrorMSG=" + strError + "]";
			Toast.makeText(APP.CurActive(), str, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * 获取SDK错误码串
	 */
	public static String GetSDKStrErrorByNO(int nErrorNO) {
		// Scans every public field of EFUN_ERROR; fields that fail to read stay null and are
		// skipped.
		Field[] fields = EFUN_ERROR.class.getFields();
		for (Field field : fields) {
			Object object = null;
			try {
				object = field.get(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != object && object instanceof Integer) {
				if (((Integer) object).intValue() == nErrorNO) {
					// Only a matching integer constant that carries an ErrorLink with a resId
					// gives a text; otherwise the scan continues.
					ErrorLink errorLink = field.getAnnotation(ErrorLink.class);
					if (null != errorLink && null != errorLink.resId()) {
						return FunSDK.TS(errorLink.resId());
					}
				}
			}
		}
		// Used when no constant matches or none of the matches has a link.
		return FunSDK.TS("Unknown_Error");
	}
}
