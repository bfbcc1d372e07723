// AppUpdate library stand-in.
package com.azhon.appupdate.listener;

import java.io.File;

public interface OnDownloadListener {
    void start();
    void downloading(int max, int progress);
    void done(File apk);
    void error(Exception e);
}
