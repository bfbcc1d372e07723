/*
 * Holds mutable update settings and display text with defaults. WQUpdateManager overwrites the
 * mode, button text, URL, title, description and version fields before UpdateDialogWQ reads them.
 */
package com.elrora.book.update;

public class UpdateInfo {
    public int notifyId = 1011;
    public boolean breakpointDownload = true;
    public boolean enableLog = true;
    public boolean jumpInstallPage = true;
    public boolean showNotification = true;
    public boolean forcedUpgrade = false;
    public String urlApk = "http://apk-bucket.example/wqxs.apk";
    public String updateDesc = "版本更新";
    public String btnText = "升级";// 升级 or 强制更新
    public String versionName = "1.0.6";
    public int versionCode = 7;
    public String title = "版本更新";

}
