// AppUpdate library stand-in.
package com.azhon.appupdate.service;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.support.v4.content.FileProvider;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;

import java.io.*;
import java.net.*;

public class DownloadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadManager manager = DownloadManager.getInstance();
        // The stub never calls the listener's start(), which the library calls when a download
        // begins.
        new Thread(() -> download(manager, manager.configuration, manager.configuration.onDownloadListener)).start();
        return START_NOT_STICKY;
    }

    private void download(DownloadManager manager, UpdateConfiguration config, OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        File apk = new File(manager.downloadPath, manager.apkName);
        NotificationManager notifications = getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel("AppUpdate", "AppUpdate", NotificationManager.IMPORTANCE_LOW));
        // These notifications carry only an icon and progress, while the library's also have a
        // title and text.
        Notification.Builder notification = new Notification.Builder(this, "AppUpdate").setSmallIcon(manager.smallIcon);
        try {
            apk.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(manager.apkUrl).openConnection();
            if (config.breakpointDownload) connection.setRequestProperty("Range", "bytes=" + apk.length() + "-");
            boolean resume = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            int progress = resume ? (int) apk.length() : 0, max = progress + connection.getContentLength(), n;
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(apk, resume)) {
                byte[] buffer = new byte[8192];
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    progress += n;
                    if (listener != null) listener.downloading(max, progress);
                    if (config.showNotification) notifications.notify(1, notification.setProgress(max, progress, false).build());
                }
            }
            main.post(() -> {
                if (listener != null) listener.done(apk);
                if (config.jumpInstallPage) startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(this,
                        manager.authorities != null ? manager.authorities : getPackageName(), apk), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                stopSelf();
            });
        } catch (Exception e) {
            if (listener != null) main.post(() -> listener.error(e));
            stopSelf();
        }
    }
}
