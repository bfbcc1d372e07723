// AppUpdate library stand-in.
package com.azhon.appupdate.utils;

import android.content.Context;

public class ScreenUtil {
    public static int getWith(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
