package com.sydevia.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.mobile.main.MyApplication;

import java.io.File;

/**
 * Hands a feedback mail to the phone's mail app. The app holds no mail account of its own: the
 * message (to, subject, text and the optional attachment of the EmailInformation) is given to the
 * mail app, where the user sends it. Without an attachment an ACTION_SENDTO "mailto:" intent is
 * used; with one, ACTION_SEND limited to mail apps by a "mailto:" selector, the file passed as a
 * FileProvider content URI.
 * <p>
 * The handler gets message what 1 when a mail app took the message, 0 when there is none. The
 * server, port and account fields of the EmailInformation are not used.
 */
public class SendEmail implements Runnable {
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
            ok = startMailApp(MyApplication.getInstance());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(ok ? 1 : 0);
        }
    }

    private boolean startMailApp(Context context) {
        if (context == null || mInfo == null) {
            return false;
        }
        String to = mInfo.getToAddress() == null ? "" : mInfo.getToAddress();
        String subject = mInfo.getSubject() == null ? "" : mInfo.getSubject();
        String content = mInfo.getContent() == null ? "" : mInfo.getContent();
        Uri mailto = Uri.parse("mailto:" + Uri.encode(to));

        Uri attachment = getAttachmentUri(context, mInfo.getAttachFilePath());
        Intent intent;
        if (attachment == null) {
            intent = new Intent(Intent.ACTION_SENDTO, mailto);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setSelector(new Intent(Intent.ACTION_SENDTO, mailto));
        }
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Content URI of the attachment, or null when there is none or it cannot be shared. */
    private static Uri getAttachmentUri(Context context, String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(file);
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } catch (IllegalArgumentException e) {
            // Outside the provider's folders: the mail goes without the log.
            return null;
        }
    }
}
