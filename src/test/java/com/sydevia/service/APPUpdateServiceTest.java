/*
 * Runs the update service against a local HTTP server and checks its notification, the installer
 * intent and the saved file. setUp fills a 64 KiB buffer with seeded random bytes and serves it at
 * /app/iCSee.apk on a port the system picks, and url() reads that port back. update() creates the
 * service with the URL as the "install_url" extra and starts it once. The download then finishes
 * outside the looper's control, so finished() and the installer loop poll with real sleeps while
 * idling the looper.
 */
package com.sydevia.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.xm.csee.AppRobot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app downloads its new version from the update server and offers to install it. */
@RunWith(RobolectricTestRunner.class)
public class APPUpdateServiceTest {
    private final byte[] mApk = new byte[64 * 1024];
    private HttpServer mServer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppRobot.reset();
        app = RuntimeEnvironment.getApplication();
        // The fixed seed gives the same bytes on every run, and random content means a truncated
        // or reordered copy would fail the byte comparison.
        new Random(7).nextBytes(mApk);
        // The update server, on this machine.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/app/iCSee.apk", exchange -> {
            // Sending the exact length sets Content-Length, so the client knows where the body
            // ends.
            exchange.sendResponseHeaders(200, mApk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mApk);
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/app/iCSee.apk";
    }

    private void update(String url) {
        // startCommand(0, 1) passes no flags and start id 1, as for a first start of the service.
        Robolectric.buildService(APPUpdateService.class,
                new Intent(app, APPUpdateService.class).putExtra("install_url", url)).create().startCommand(0, 1);
    }

    /** The download notification once its title is no longer "Downloading". */
    private Notification finished() throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 100 rounds of one looper second plus 50 ms of real time; returns null if the title
        // never leaves "Downloading", and the caller's assertions then fail on that null.
        for (int i = 0; i < 100; i++) {
            AppRobot.idle(1);
            // Only the first posted notification is examined.
            Notification n = shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
            if (n != null && !"Downloading".equals(shadowOf(n).getContentTitle().toString())) {
                return n;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void downloadsTheApkAndOpensTheInstaller() throws Exception {
        update(url());
        Notification n = finished();
        assertEquals("Download complete", shadowOf(n).getContentTitle().toString());
        assertEquals("Tap to install", shadowOf(n).getContentText().toString());

        // The installer opens once the file is written.
        Intent install = null;
        // The installer may start a little after the notification changes, so this polls for up to
        // about one second of real time.
        for (int i = 0; i < 50 && install == null; i++) {
            Thread.sleep(20);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.xm.csee.fileProvider", install.getData().getAuthority());
        // The file lies in the app's own folder, which other apps cannot write.
        File apk = new File(app.getExternalFilesDir(null), "iCSee.apk");
        assertArrayEquals(mApk, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void unreachableServerSaysTheDownloadFailed() throws Exception {
        // With the server stopped, the port no longer accepts connections, so the service must
        // reach its failure state.
        mServer.stop(0);
        update(url());
        assertEquals("Download failed", shadowOf(finished()).getContentTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
