/*
 * Passes the "updateinfo" intent extra, which may be null, to a new WQUpdateManager bound to this
 * activity as soon as it is created.
 */
package com.elrora.book.h5;

import android.app.Activity;
import android.os.Bundle;

import com.elrora.book.update.WQUpdateManager;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WQUpdateManager(this).setUpdateInfo(getIntent().getStringExtra("updateinfo"));
    }
}
