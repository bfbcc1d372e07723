/*
 * Shows a centered update prompt built from an UpdateInfo and starts the APK download through the
 * appupdate DownloadManager. The constructor stores the UpdateInfo, inflates the layout, sizes the
 * window and binds the views, in that order. Tapping update first requires storage permission. An
 * optional upgrade starts a notification-driven download and closes the dialog. A forced upgrade
 * keeps the dialog open, shows an inline progress bar and registers the dialog as the download
 * listener. Its callbacks move the bar, dismiss on completion or restore the button on error.
 */
package com.elrora.book.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.azhon.appupdate.activity.PermissionActivity;
import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.azhon.appupdate.service.DownloadService;
import com.azhon.appupdate.utils.PermissionUtil;
import com.azhon.appupdate.utils.ScreenUtil;
import com.elrora.book.h5.R;

import java.io.File;

public class UpdateDialogWQ extends Dialog implements View.OnClickListener, OnDownloadListener {
    private Activity context;
    private Button update;
    private ProgressBar mProgressBar = null;
    private UpdateInfo mUpdateInfo = null;

    public UpdateDialogWQ(@NonNull Activity context, UpdateInfo updateInfo) {
        super(context, R.style.UpdateDialog);
        // The UpdateInfo must be assigned before init, because initView reads it while the
        // constructor is still running; a null updateInfo would throw there.
        mUpdateInfo = updateInfo;
        init(context);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    private void init(Activity context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_wq, null);
        setContentView(view);
        setWindowSize(context);
        initView(view);
    }

    private void initView(View view) {
        View close = view.findViewById(R.id.ib_close);
        TextView title = view.findViewById(R.id.tv_title);
        TextView size = view.findViewById(R.id.tv_size);
        TextView description = view.findViewById(R.id.tv_description);
        update = view.findViewById(R.id.btn_update);
        View line = view.findViewById(R.id.line);
        update.setOnClickListener(this);
        close.setOnClickListener(this);
        mProgressBar = view.findViewById(R.id.progressBar);

        // For a forced upgrade the close control and its divider are hidden. The key listener
        // returns true for BACK, which consumes the key so the dialog cannot be backed out of.
        if (mUpdateInfo.forcedUpgrade) {
            line.setVisibility(View.GONE);
            close.setVisibility(View.GONE);

            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        update.setText(mUpdateInfo.btnText);


        // The title is replaced only when non-empty, so the layout's own text stays otherwise. The
        // description is always set, even when empty.
        if (!TextUtils.isEmpty(mUpdateInfo.title)) title.setText(mUpdateInfo.title);
        description.setText(mUpdateInfo.updateDesc);
    }

    private void setWindowSize(Context context) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 0.7 of the value from ScreenUtil.getWith, truncated; for example, 1080
        // gives 756. The height wraps the content.
        params.width = (int) (ScreenUtil.getWith(context) * 0.7F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_close) {
            // Closing is ignored during a forced upgrade, even though the button is also hidden in
            // that mode.
            if (!mUpdateInfo.forcedUpgrade)
                dismiss();
        } else if (id == R.id.btn_update) {
            //检查储存卡权限
            if (!PermissionUtil.checkStoragePermission(context)) {
                // Without storage permission, only the permission screen is opened and nothing is
                // downloaded; the user has to tap update again afterwards.
                Intent intent = new Intent(context, PermissionActivity.class);
                context.startActivity(intent);
                return;
            }

            if (mUpdateInfo.forcedUpgrade) {            //设置了强制更新,后台下载 , 点击更新 进度条
                update.setEnabled(false);
                update.setText("正在后台下载新版本...");
                update.setVisibility(View.GONE);

                showProgressBarDialog();
            } else {
                DownloadManager.getInstance(context);
                // The dialog is dismissed right after the download is queued; from then on,
                // progress appears only in the notification.
                downInBackGround();
                dismiss();
            }

        }
    }

    /**
     * Builds an optional-upgrade download with logging, auto-jump to the install page, resumable
     * transfer and notification progress. No listener is attached, so this dialog receives no
     * callbacks for it.
     */
    private void downInBackGround() {
        UpdateConfiguration configuration = new UpdateConfiguration()
                //输出错误日志
                .setEnableLog(true)
                //下载完成自动跳动安装页面
                .setJumpInstallPage(true)
                //支持断点下载
                .setBreakpointDownload(true)
                //设置是否显示通知栏进度
                .setShowNotification(true)
                //设置是否强制更新
                .setForcedUpgrade(false);
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.setApkName("wqxs.apk")
                .setApkUrl(mUpdateInfo.urlApk)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setShowNewerToast(true)
                .setConfiguration(configuration)
                .setDownloadPath(Environment.getExternalStorageDirectory() + "/AppUpdate")
                .setApkSize("20.4")
                .setAuthorities(context.getPackageName())
                .setApkDescription(mUpdateInfo.updateDesc)
                .download();

    }

    /**
     * 显示下载进度
     */
    private void showProgressBarDialog() {
        // When no progress bar was found in the layout, DownloadService is started directly and
        // none of the configuration below is applied.
        if (mProgressBar == null) {
            Intent intent = new Intent(context, DownloadService.class);
            context.startService(intent);
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setMax(100);
        // Starting at 1 of 100 makes the bar visibly non-empty before the first downloading
        // callback replaces both values.
        mProgressBar.setProgress(1);
        //确保相关权限申请后再调用下载
        UpdateConfiguration configuration = new UpdateConfiguration()
                //输出错误日志
                .setEnableLog(true)
                //下载完成自动跳动安装页面
                .setJumpInstallPage(true)
                //支持断点下载
                .setBreakpointDownload(true)
                //设置是否显示通知栏进度 ,后台静默下载
                .setShowNotification(false)   //是否显示通知到达
                //设置是否强制更新，强制更新
                .setForcedUpgrade(mUpdateInfo.forcedUpgrade)
                .setOnDownloadListener(this);    //监控 下载 进度
        // The existing manager instance is released so the forced configuration with this listener
        // takes effect. Any exception thrown here is printed, and a new manager is built
        // regardless.
        try {
            DownloadManager.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.setApkName("wqxs.apk")
                .setApkUrl(mUpdateInfo.urlApk)
                .setConfiguration(configuration)
                .setDownloadPath(Environment.getExternalStorageDirectory() + "/AppUpdate")
                .setSmallIcon(R.mipmap.ic_launcher)
                .download();
    }

    //更新进度
    private void updateProgress(int total, int progress) {
        // The maximum comes from each callback's total, so after the first update the bar uses the
        // library's units instead of 100.
        if (mProgressBar != null) {
            mProgressBar.setMax(total);
            mProgressBar.setProgress(progress);
        }
    }


    //========================= OnDownloadListener =========================

    @Override
    public void start() {

    }

    @Override
    public void downloading(final int max, final int progress) {

        // Progress is posted to the Activity's UI thread, since view changes must run on the main
        // thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress(max, progress);
            }
        });
    }

    @Override
    public void done(File apk) {
        // Only closes the dialog; opening the installer is left to the jumpInstallPage setting.
        dismiss();
    }

    @Override
    public void error(Exception e) {
        // Restores the button's state, text and visibility so the user can tap update again; the
        // progress bar is left as it was.
        update.setEnabled(true);
        update.setText(mUpdateInfo.btnText);
        update.setVisibility(View.VISIBLE);
    }
}
