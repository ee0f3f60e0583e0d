/*
 * Tests sending feedback by e-mail. The text, the contact address and optionally the app's log
 * file go through an SMTP server running in-process on a free local port. setUp picks the port,
 * writes the host and port into the settings SendEmail reads, clears the first-use flag, and
 * prepares the GreenMail server with the receiving account. Each test starts the server itself, so
 * one test can first see the send fail; tearDown stops it. open reaches the screen through the Me
 * tab, and send fills the form, confirms and waits for the screen to close.
 */
package com.sydevia.activity;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lib.FunSDK;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.utils.SendEmail;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.net.ServerSocket;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback goes by e-mail to the SMTP server the settings name (a GreenMail server on this machine). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private GreenMail server;
    private int port;

    @Before
    public void setUp() throws Exception {
        AppRobot.reset();
        // Binding port 0 lets the system choose a free port; the socket is closed right away so
        // GreenMail can bind that port later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setSettingParam(SendEmail.SP_SMTP_HOST, "127.0.0.1");
        sp.setSettingParam(SendEmail.SP_SMTP_PORT, port);
        sp.setSettingParam("first_time_use_xworld", false);
        server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // This mailbox account is the address the app sends feedback to, as the recipient check in
        // the first test expects.
        server.setUser("support@feedback.example", "support@feedback.example", "EMAIL_PASSWORD_PLACEHOLDER");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static FeedbackActivity open() {
        MainActivity main = AppRobot.loginDemo();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_ME).performClick();
        AppRobot.idle(1);
        main.findViewById(R.id.personal_feedback).performClick();
        return (FeedbackActivity) AppRobot.next(main);
    }

    /** Types the feedback, sets the log box, taps Send and agrees; waits until the screen closes. */
    private static void send(FeedbackActivity feedback, String text, boolean log) throws InterruptedException {
        ((EditText) feedback.findViewById(R.id.feedback_information)).setText(text);
        ((EditText) feedback.findViewById(R.id.feedback_link_information)).setText("demo@example.com");
        ((CheckBox) feedback.findViewById(R.id.feedback_Checkbox)).setChecked(log);
        feedback.findViewById(R.id.feedback_send_message).performClick();
        // The send button asks for confirmation first; tapping the dialog's positive button starts
        // the send.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        // The result arrives asynchronously, so the loop sleeps 50 ms and runs queued work until
        // the screen finishes, at most 200 rounds or about 10 seconds. If the screen is still open
        // after that, the loop simply ends and the assertions decide.
        for (int i = 0; i < 200 && !feedback.isFinishing(); i++) {
            Thread.sleep(50);
            AppRobot.idle(0);
        }
    }

    @Test
    public void feedbackWithTheLogArrivesAtTheMailServer() throws Exception {
        // The server is started before the screen sends, so the mail finds a listener.
        server.start();
        // The log is written at the path the app reads, so the attachment has known content.
        try (FileWriter log = new FileWriter(MyApplication.getLogPath())) {
            log.write(">>2024-01-02 09:00:00 live view started\n");
        }
        FeedbackActivity feedback = open();
        send(feedback, "The picture freezes", true);

        assertEquals(FunSDK.TS("feedback_send_success"), ShadowToast.getTextOfLatestToast());
        MimeMessage[] mails = server.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("support@feedback.example", mails[0].getAllRecipients()[0].toString());
        Multipart parts = (Multipart) mails[0].getContent();
        // The first body part is the text, a newline, the translated contact label and the
        // address; CRLF line ends from the mail encoding are turned into plain newlines before
        // comparing.
        assertEquals("The picture freezes\n" + FunSDK.TS("Link_Information") + "demo@example.com",
                GreenMailUtil.getBody(parts.getBodyPart(0)).replace("\r\n", "\n"));
        assertEquals("log.txt", parts.getBodyPart(1).getFileName());
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).contains("live view started"));
    }

    @Test
    public void emptyTextMissingLogAndNoServer() throws Exception {
        FeedbackActivity feedback = open();
        // Send with an empty text box only shows the empty-content toast and leaves the screen
        // open.
        feedback.findViewById(R.id.feedback_send_message).performClick();
        assertEquals(FunSDK.TS("content_is_null"), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // no server listens yet: the mail cannot go
        send(feedback, "No sound", false);
        // No server has been started in this test yet, so the connection fails and the failure
        // toast shows.
        assertEquals(FunSDK.TS("feedback_send_failed"), ShadowToast.getTextOfLatestToast());

        // the log box is ticked but there is no log: the text goes alone
        server.start();
        // A fresh screen is started directly, without going through the Me tab.
        feedback = AppRobot.start(FeedbackActivity.class);
        send(feedback, "No sound", true);
        assertEquals(FunSDK.TS("feedback_send_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(FunSDK.TS("logfile_not_exists")));
        // Without an attachment, the message content is a plain String rather than a Multipart as
        // in the first test.
        assertTrue(server.getReceivedMessages()[0].getContent() instanceof String);
    }
}
