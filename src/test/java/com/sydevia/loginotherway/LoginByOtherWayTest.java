/*
 * Drives third-party login from the login screen. loginScreen() opens LoginPageActivity as if it
 * came from the welcome page. weChatAnswers() builds a successful SendAuth.Resp and sends it
 * through the opensdk MMessageActV2 channel. It checks that the channel targets WXEntryActivity,
 * then runs that activity so the app can sign in with the code. The tests cover a linked account,
 * which reaches the home screen and stores the login type and user; an unlinked one, which goes to
 * the bind screen; and the other two buttons, whose SDKs answer with failure callbacks.
 */
package com.sydevia.loginotherway;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lib.sim.Cloud;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.activity.BindOtherAccount;
import com.sydevia.activity.LoginPageActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xm.csee.AppRobot;
import com.xm.csee.R;
import com.xm.csee.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Third-party login. The login screen hides its WeChat/QQ/Weibo buttons (login_other_way_content GONE);
 * the tests press them as the code would if they were shown. The WeChat app is not installed here, so the
 * WeChat answer is delivered to WXEntryActivity the way the WeChat app does, through the opensdk channel.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginByOtherWayTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        DataCenter.Instance().setLoginSType(0);
    }

    public static LoginPageActivity loginScreen() {
        return AppRobot.start(LoginPageActivity.class,
                AppRobot.intent(LoginPageActivity.class).putExtra("fromActivity", "WelcomePageActivity"));
    }

    /** WeChat answers a login request with this code: its channel starts the app's WXEntryActivity. */
    public static void weChatAnswers(String code) {
        Context app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_OK marks the answer as successful. The code is what the app signs in with; the
        // linked-account test matches it against the simulated cloud account's wxOpenId.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "none";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target package is the app's own, so the channel starts this app's WXEntryActivity
        // rather than another app's.
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=";
        args.bundle = extras;
        MMessageActV2.send(app, args);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());
        // The recorded intent is run by hand, because Robolectric only records started activities
        // and does not launch them.
        Robolectric.buildActivity(WXEntryActivity.class, sent).setup();
        AppRobot.idle(2);
    }

    @Test
    public void weChatLoginOfALinkedAccountOpensTheHomeScreen() {
        // Links the guest account to the id that the answer below carries as its code.
        Cloud.account("guest").wxOpenId = "wx-guest";
        LoginPageActivity login = loginScreen();
        assertEquals(View.GONE, login.findViewById(R.id.login_other_way_content).getVisibility());

        login.findViewById(R.id.wechat_login).performClick();
        // The hidden button still handles clicks. With no chat app installed it only toasts, and
        // the answer is then delivered as if the app had replied.
        assertEquals("Please install the chat app first", ShadowToast.getTextOfLatestToast());
        weChatAnswers("wx-guest");

        assertTrue(AppRobot.next(login) instanceof MainActivity);
        assertEquals("guest", Cloud.current().user);
        // After this login last_login_type holds 5, and the user name is saved under the
        // wechat-specific key.
        assertEquals(5, SPUtil.getInstance(login).getSettingParam("last_login_type", -1));
        assertEquals("guest", SPUtil.getInstance(login).getSettingParam("user_sys_username_wechat", ""));
    }

    @Test
    public void anUnlinkedWeChatLoginAsksToLinkAnAccount() {
        LoginPageActivity login = loginScreen();
        login.findViewById(R.id.wechat_login).performClick();
        weChatAnswers("wx-new");
        // A code that no account carries leads to BindOtherAccount rather than to the home screen.
        assertEquals(BindOtherAccount.class.getName(), AppRobot.nextIntent(login).getComponent().getClassName());
    }

    @Test
    public void qqAndWeiboAnswerThatTheirAppIsMissing() {
        LoginPageActivity login = loginScreen();
        login.findViewById(R.id.qq_login).performClick();
        AppRobot.idle(1);
        // Each toast is the name of the SDK callback that reported the missing app, and neither
        // click starts an activity.
        assertEquals("onError", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.weibo_login).performClick();
        AppRobot.idle(1);
        assertEquals("onFailure", ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppRobot.nextIntent(login));
    }
}
