package com.sydevia.utils;

import android.content.Context;
import android.os.Handler;

import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail over SMTP (JavaMail for Android): from, to, subject, text and the optional
 * attachment of the EmailInformation, logged in with its account when it asks for validation.
 * The mail server is a host of its own: its address and port are the settings "mail_smtp_host"
 * and "mail_smtp_port" (SPUtil), else the EmailInformation's; runs and tests set them to a
 * server on this machine.
 * <p>
 * The handler gets message what 1 when the server took the mail, 0 when it could not be sent.
 */
public class SendEmail implements Runnable {
    public static final String SP_SMTP_HOST = "mail_smtp_host";
    public static final String SP_SMTP_PORT = "mail_smtp_port";
    /** Connect and read timeout, ms: a server that does not answer fails the send. */
    private static final String TIMEOUT = "20000";

    private final EmailInformation mInfo;
    private final Handler mHandler;

    public SendEmail(EmailInformation info, Handler handler) {
        mInfo = info;
        mHandler = handler;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            send(MyApplication.getInstance());
            ok = true;
        } catch (MessagingException | IOException | RuntimeException e) {
            e.printStackTrace();
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(ok ? 1 : 0);
        }
    }

    private void send(Context context) throws MessagingException, IOException {
        SPUtil sp = SPUtil.getInstance(context);
        mInfo.setSendServerHost(sp.getSettingParam(SP_SMTP_HOST, mInfo.getSendServerHost()));
        mInfo.setSendMailPort(sp.getSettingParam(SP_SMTP_PORT, mInfo.getSendMailPort()));
        Properties props = mInfo.getProperties();
        props.put("mail.smtp.connectiontimeout", TIMEOUT);
        props.put("mail.smtp.timeout", TIMEOUT);
        Authenticator auth = null;
        if (mInfo.isValidate()) {
            auth = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(mInfo.getUserName(), mInfo.getPassword());
                }
            };
        }
        MimeMessage msg = new MimeMessage(Session.getInstance(props, auth));
        msg.setFrom(new InternetAddress(mInfo.getFromAddress()));
        msg.setRecipient(Message.RecipientType.TO, new InternetAddress(mInfo.getToAddress()));
        msg.setSubject(mInfo.getSubject(), "UTF-8");
        msg.setSentDate(new Date());
        String content = mInfo.getContent() == null ? "" : mInfo.getContent();
        String path = mInfo.getAttachFilePath();
        if (path == null || !new File(path).isFile()) {
            msg.setText(content, "UTF-8");
        } else {
            MimeBodyPart text = new MimeBodyPart();
            text.setText(content, "UTF-8");
            MimeBodyPart file = new MimeBodyPart();
            file.attachFile(path);
            MimeMultipart parts = new MimeMultipart();
            parts.addBodyPart(text);
            parts.addBodyPart(file);
            msg.setContent(parts);
        }
        Transport.send(msg);
    }
}
