// AppUpdate library stand-in.
package com.azhon.appupdate.config;

import com.azhon.appupdate.listener.OnDownloadListener;

public class UpdateConfiguration {
    public boolean jumpInstallPage, breakpointDownload, showNotification;
    public OnDownloadListener onDownloadListener;

    /**
     * Like setForcedUpgrade below, this ignores its argument in the stub, while the library stores
     * both flags.
     */
    public UpdateConfiguration setEnableLog(boolean enableLog) { return this; }
    public UpdateConfiguration setJumpInstallPage(boolean jumpInstallPage) { this.jumpInstallPage = jumpInstallPage; return this; }
    public UpdateConfiguration setBreakpointDownload(boolean breakpointDownload) { this.breakpointDownload = breakpointDownload; return this; }
    public UpdateConfiguration setShowNotification(boolean showNotification) { this.showNotification = showNotification; return this; }
    public UpdateConfiguration setForcedUpgrade(boolean forcedUpgrade) { return this; }
    public UpdateConfiguration setOnDownloadListener(OnDownloadListener onDownloadListener) { this.onDownloadListener = onDownloadListener; return this; }
}
