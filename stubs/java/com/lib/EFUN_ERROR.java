// Stand-in for the vendor SDK constants com.lib.EFUN_ERROR: the error codes the FunSDK stand-in answers with
// (msg.arg1 < 0), each linked to the text key that explains it.
package com.lib;

public class EFUN_ERROR {
    // ---- account server ----
    @ErrorLink(resId = "User_not_exist")
    public static final int USER_NOT_EXIST = -200001;
    @ErrorLink(resId = "EE_CLOUD_AUTHENTICATION_FAILURE")
    public static final int USER_WRONG_PASSWORD = -213630;
    @ErrorLink(resId = "already_register_username")
    public static final int USER_NAME_TAKEN = -213706;
    @ErrorLink(resId = "illegal_username")
    public static final int USER_NAME_INVALID = -213707;
    @ErrorLink(resId = "Phone_Or_Email_Used")
    public static final int PHONE_ALREADY_USED = -210004;
    @ErrorLink(resId = "Phone_Or_Email_Used")
    public static final int EMAIL_ALREADY_USED = -213108;
    /** The phone/e-mail was sent as many registration codes as the server allows. */
    @ErrorLink(resId = "Code_Send_Limit")
    public static final int CODE_SEND_LIMIT = -214206;
    @ErrorLink(resId = "Msg_Code_Invalid")
    public static final int WRONG_VERIFY_CODE = -210104;
    @ErrorLink(resId = "EE_LOGIN_ERROR")
    public static final int NOT_LOGGED_IN = -604001;
    /** WeChat login with an openId no account is bound to yet (the app then offers binding). */
    @ErrorLink(resId = "cancel_bind_account")
    public static final int WECHAT_NOT_BOUND = -604034;
    @ErrorLink(resId = "EE_DVR_ARSP_NO_DEVICE")
    public static final int DEVICE_NOT_EXIST = -604100;
    @ErrorLink(resId = "EE_ADD_DEVICE_EXSIT_ERROR")
    public static final int DEVICE_ALREADY_ADDED = -604101;
    /** The device is not (or no longer) in the account's list. */
    @ErrorLink(resId = "Dev_Has_Been_Delete")
    public static final int DEVICE_NOT_IN_ACCOUNT = -604118;
    @ErrorLink(resId = "Is_Not_Master_Account_Can_Not_Execute")
    public static final int NOT_MASTER_ACCOUNT = -604119;
    /** Cancelling an account with a bound phone/e-mail needs a code; ex.str names where it was sent. */
    @ErrorLink(resId = "input_code")
    public static final int CANCEL_NEEDS_CODE = -604302;
    /** WeChat alarm push is not open for the device. */
    @ErrorLink(resId = "not_opened")
    public static final int WX_ALARM_NOT_OPEN = -604600;
    @ErrorLink(resId = "Getting_Video_Information_Fail")
    public static final int VIDEO_NOT_FOUND = -604700;

    // ---- devices ----
    @ErrorLink(resId = "EE_DVR_ACCOUNT_INPUT_NOT_VALID")
    public static final int DEV_PASSWORD_WRONG = -11301;
    /** The device took the config and restarts to apply it. */
    @ErrorLink(resId = "Configure_success_reboot")
    public static final int DEV_CONFIG_NEEDS_REBOOT = -11401;
    @ErrorLink(resId = "Not_Support_Operate")
    public static final int DEV_CONFIG_NOT_SUPPORTED = -11406;
    @ErrorLink(resId = "Analyze_Config_Failed")
    public static final int DEV_CONFIG_PARSE_ERROR = -11407;
    @ErrorLink(resId = "Not_Support_Operate")
    public static final int DEV_NOT_SUPPORTED = -400009;
    @ErrorLink(resId = "Device_not_online2")
    public static final int DEV_OFFLINE = -400008;
    @ErrorLink(resId = "DEV_SLEEP_AND_CAN_NOT_WAKE_UP")
    public static final int DEV_SLEEPING = -400011;
    @ErrorLink(resId = "NO_Record")
    public static final int DEV_NO_FILE = -400010;
    @ErrorLink(resId = "No_SDcard")
    public static final int DEV_NO_SD_CARD = -70153;
    @ErrorLink(resId = "already_latest")
    public static final int DEV_NO_NEW_FIRMWARE = -11501;
    @ErrorLink(resId = "File_Not_Exist")
    public static final int FILE_NOT_EXIST = -100002;

    // ---- alarm push server and cloud storage ----
    @ErrorLink(resId = "EE_NOT_FOUND_ALARM_INFO")
    public static final int ALARM_NO_RECORD = -222400;
    /** No cloud storage plan was bought for the device. */
    @ErrorLink(resId = "EE_NOT_FOUND_CD")
    public static final int CLOUD_NOT_OPENED = -99990;
}
