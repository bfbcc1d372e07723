/*
 * Parses an update JSON string and, when it names a newer version with a nonzero type, builds an
 * UpdateInfo and shows UpdateDialogWQ on the held Activity. The local version is fixed at code
 * 101. Type 1 maps to an optional upgrade and type 2 to a forced one.
 */
package com.elrora.book.update;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class WQUpdateManager {
    private Activity mReactActivity = null;

    private String mVersionName = "1.0.1";
    private int mVersionCode = 101;

    private UpdateInfo mUpdateInfo = null;


    public WQUpdateManager(Activity reactActivity) {
        mReactActivity = reactActivity;
    }

    // JSON 字段: type, url, title, content, versionCode
    public void setUpdateInfo(String updateinfo) {
        // A null string returns silently; malformed JSON is caught and printed, and no dialog is
        // shown.
        if (updateinfo == null)
            return;

        try {

            JSONObject jsonObject = new JSONObject(updateinfo);
            int type = jsonObject.optInt("type");
            String apkUrl = jsonObject.optString("url");
            int versionCode = jsonObject.optInt("versionCode");

            // optInt yields 0 for a missing key, so an absent versionCode never passes. For
            // example, 101 is rejected and 102 proceeds.
            if (versionCode <= mVersionCode)    //检查版本号
                return;

            // A missing type also reads as 0. Any type other than 0, 1 or 2 still shows a dialog,
            // keeping UpdateInfo's optional-upgrade defaults.
            if (type == 0)                       //1， 可选升级   2, 强制升级
                return;

            mUpdateInfo = new UpdateInfo();
            if (type == 1) {
                mUpdateInfo.forcedUpgrade = false;
                mUpdateInfo.btnText = "升级";
            } else if (type == 2) {
                mUpdateInfo.forcedUpgrade = true;
                mUpdateInfo.btnText = "强制更新";
            }
            // optString gives an empty string for a missing key, so absent or empty fields keep
            // UpdateInfo's defaults.
            if (apkUrl != null && apkUrl.length() > 0) mUpdateInfo.urlApk = apkUrl;
            String title = jsonObject.optString("title");
            if (title != null && title.length() > 0) mUpdateInfo.title = title;
            String content = jsonObject.optString("content");
            if (content != null && content.length() > 0) mUpdateInfo.updateDesc = content;
            // Both version fields receive this manager's local values, not the ones from the JSON.
            mUpdateInfo.versionCode = mVersionCode;
            mUpdateInfo.versionName = mVersionName;


            startUpdate(mUpdateInfo);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds and shows the dialog at once, so it runs on whatever thread setUpdateInfo was called
     * on.
     */
    public void startUpdate(UpdateInfo updateInfo) {
        UpdateDialogWQ dialog = new UpdateDialogWQ(mReactActivity, updateInfo);
        dialog.show();
    }
}
