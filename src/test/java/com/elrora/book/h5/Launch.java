/*
 * Launches MainActivity under Robolectric with the update JSON taken from the "updateinfo" system
 * property, then saves a PNG of what is on screen to target/screen.png.
 */
package com.elrora.book.h5;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // An unset property gives a null extra, which UpdateJobsTest shows leads to no dialog, so
        // only the activity gets drawn.
        Intent intent = new Intent().putExtra("updateinfo", System.getProperty("updateinfo"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prefers the latest dialog's window so the update dialog, not the activity behind it, is
        // captured.
        View view = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        screen.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
    }
}
