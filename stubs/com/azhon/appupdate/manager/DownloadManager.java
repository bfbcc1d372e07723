// AppUpdate library stand-in.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.content.Intent;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.service.DownloadService;

public class DownloadManager {
    private static DownloadManager instance;
    private final Context context;
    public String apkName, apkUrl, downloadPath, authorities;
    public int smallIcon;
    public UpdateConfiguration configuration;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager(context);
        return instance;
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public DownloadManager setApkName(String apkName) { this.apkName = apkName; return this; }
    public DownloadManager setApkUrl(String apkUrl) { this.apkUrl = apkUrl; return this; }
    public DownloadManager setSmallIcon(int smallIcon) { this.smallIcon = smallIcon; return this; }
    /**
     * This, setApkSize and setApkDescription ignore their argument in the stub, while the library
     * stores them.
     */
    public DownloadManager setShowNewerToast(boolean showNewerToast) { return this; }
    public DownloadManager setConfiguration(UpdateConfiguration configuration) { this.configuration = configuration; return this; }
    public DownloadManager setDownloadPath(String downloadPath) { this.downloadPath = downloadPath; return this; }
    public DownloadManager setApkSize(String apkSize) { return this; }
    public DownloadManager setAuthorities(String authorities) { this.authorities = authorities; return this; }
    public DownloadManager setApkDescription(String apkDescription) { return this; }

    /**
     * Starts the service directly, without the library's checks on url, name and icon.
     */
    public void download() {
        context.startService(new Intent(context, DownloadService.class));
    }

    public void release() {
        instance = null;
    }
}
