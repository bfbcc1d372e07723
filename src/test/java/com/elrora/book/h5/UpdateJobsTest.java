/*
 * Drives the update flow end to end: each test launches MainActivity with an update JSON, inspects
 * the dialog it shows and clicks through to a download served by a local HTTP server. serveApk
 * must run first, since start(int) builds the JSON from that server's port. download() plays the
 * system's part by running the DownloadService that the click started, and downloadAndInstall()
 * then checks the install intent and that its content URI yields exactly the served bytes. reset()
 * stops the server and clears FileProvider's static cache between tests.
 */
package com.elrora.book.h5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.os.*;
import android.support.v4.content.FileProvider;
import android.view.*;
import android.widget.*;

import com.azhon.appupdate.activity.PermissionActivity;
import com.azhon.appupdate.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * Filled from seed 1 in serveApk, so every run serves the same 100000 bytes.
     */
    private final byte[] apk = new byte[100000];
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests treat this as where the download lands, pre-filling it to test resuming or putting
     * a directory there to force a failure.
     */
    private final File apkFile = new File(Environment.getExternalStorageDirectory(), "AppUpdate/wqxs.apk");
    private HttpServer server;

    @Before
    public void serveApk() throws Exception {
        new Random(1).nextBytes(apk);
        // Port 0 lets the system pick a free port, read back in start(int).
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Strips every non-digit from the Range header to get the start offset, e.g.
            // "bytes=40000-" gives 40000, then always answers 206 with the remaining 60000 bytes.
            int from = Integer.parseInt(exchange.getRequestHeaders().getFirst("Range").replaceAll("\\D", ""));
            exchange.sendResponseHeaders(206, apk.length - from);
            exchange.getResponseBody().write(apk, from, apk.length - from);
            exchange.close();
        });
        server.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // FileProvider keeps the last test's storage root.
    @After
    public void reset() throws Exception {
        server.stop(0);
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Dialog start(String json) {
        // Clearing the recorded dialogs first makes a null result mean this launch showed none,
        // rather than returning an earlier test's dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("updateinfo", json)).setup();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog start(int type) {
        // versionCode 102 gets a dialog while 101 gets none in updateCheckRules; the url points at
        // the local server's root.
        return start("{type:" + type + ",versionCode:102,title:'新',content:'修复',url:'http://127.0.0.1:" + server.getAddress().getPort() + "/'}");
    }

    private String texts(Dialog dialog) {
        String texts = "";
        // Title, description and button text, each followed by a space, e.g. "新 修复 升级 ".
        for (int id : new int[]{R.id.tv_title, R.id.tv_description, R.id.btn_update}) texts += ((TextView) dialog.findViewById(id)).getText() + " ";
        return texts;
    }

    // The host's part: run the started service until it stops.
    private Intent download() throws Exception {
        // startCommand runs the stub's download on its own thread; the loop waits up to 200 × 50
        // ms, about 10 s, idling the main looper so the callbacks and stopSelf posted there can
        // run.
        Service service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle runs callbacks still queued after the service stopped, such as the error
        // callback, which the stub posts before stopping itself off the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void downloadAndInstall() throws Exception {
        Intent install = download();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive com.elrora.book.h5",
                install.getAction() + " " + install.getType() + " " + install.getData().getAuthority());
        // Reading through the content URI checks the FileProvider mapping and that a resumed file
        // holds all 100000 bytes in order.
        assertArrayEquals(apk, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void updateCheckShowsTheJson() {
        assertEquals("新 修复 升级 ", texts(start(1)));
    }

    @Test
    public void updateCheckRules() {
        // Missing title and content fall back to "版本更新", and type 2 labels the button "强制更新".
        assertEquals("版本更新 版本更新 强制更新 ", texts(start("{type:2,versionCode:102}")));
        // Type 0, the older versionCode 101, unparsable JSON and a missing extra each yield no
        // dialog.
        assertNull(start(0));
        assertNull(start("{type:1,versionCode:101}"));
        assertNull(start("{broken"));
        assertNull(start(null));
    }

    @Test
    public void closeDismisses() {
        Dialog dialog = start(1);
        dialog.findViewById(R.id.ib_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateWithoutStoragePermissionAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(1).findViewById(R.id.btn_update).performClick();
        assertEquals(PermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void optionalUpdateResumesInTheBackgroundAndInstalls() throws Exception {
        apkFile.getParentFile().mkdirs();
        // A 40000-byte prefix makes the stub request bytes from 40000, so only the prefix joined
        // with the served 60000 bytes equals apk.
        Files.write(apkFile.toPath(), Arrays.copyOf(apk, 40000));
        Dialog dialog = start(1);
        dialog.findViewById(R.id.btn_update).performClick();
        assertFalse(dialog.isShowing());
        downloadAndInstall();
        assertEquals(R.mipmap.ic_launcher, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).getSmallIcon().getResId());
    }

    @Test
    public void forcedUpdateFollowsTheDownloadThenInstalls() throws Exception {
        Dialog dialog = start(2);
        assertEquals(View.GONE, dialog.findViewById(R.id.ib_close).getVisibility());
        // A full Back press, down then up, must leave the forced dialog showing.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) dialog.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        // A directory at the APK path makes the first download fail, so the button must come back
        // enabled, visible (0) and labelled "强制更新".
        apkFile.mkdirs();
        Button update = dialog.findViewById(R.id.btn_update);
        update.performClick();
        download();
        assertEquals("true 0 强制更新", update.isEnabled() + " " + update.getVisibility() + " " + update.getText());
        // With the directory gone, the retry downloads all 100000 bytes from offset 0, which is
        // the progress value expected below.
        apkFile.delete();
        update.performClick();
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        downloadAndInstall();
        assertEquals(apk.length, progressBar.getProgress());
        assertFalse(dialog.isShowing());
    }
}
