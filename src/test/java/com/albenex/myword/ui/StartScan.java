/*
 * Runs one scan on a 360 by 640 dp screen and prints what it shows, reusing
 * ResultScanActivityTest's helpers to start the screen and find its record. It runs as a JUnit
 * test, with the picture, the engine and the output file given as system properties.
 */
package com.albenex.myword.ui;

import static com.albenex.myword.ui.ResultScanActivityTest.scan;
import static com.albenex.myword.ui.ResultScanActivityTest.stored;
import static com.albenex.myword.ui.ResultScanActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.albenex.myword.R;
import com.albenex.myword.bean.HistoryWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start: opens ResultScanActivity on the picture -Dimage (-Dis_bd=true for the online engine),
 * prints what the screen shows and the stored record, and writes the window to -Dshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartScan {
    @Test
    public void start() throws Exception {
        // image defaults to "", which ends in the path error toast; Boolean.getBoolean is true
        // only when the is_bd property equals "true", ignoring case.
        ResultScanActivity activity = scan(System.getProperty("image", ""), Boolean.getBoolean("is_bd"));
        // A further half second and idle lets toasts and dialogs posted after the progress dialog
        // closed appear before printing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("title:  " + activity.getActionBar().getTitle());
        System.out.println("et_title: " + text(activity, R.id.et_title));
        System.out.println("tv_time: " + text(activity, R.id.tv_time));
        System.out.println("tv_nodata: " + text(activity, R.id.tv_nodata)
                + (activity.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));
        System.out.println("et_result:\n" + text(activity, R.id.et_result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A latest dialog that was already closed is not printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        HistoryWord record = stored(activity);
        System.out.println("record:" + (record == null ? " none" : ""));
        // Prints every declared field, private ones too, by reflection; with no record the loop
        // prints nothing.
        for (Field field : HistoryWord.class.getDeclaredFields()) {
            if (record != null) {
                field.setAccessible(true);
                System.out.println("  " + field.getName() + " = " + field.get(record));
            }
        }

        View window = activity.getWindow().getDecorView();
        // The window's size follows the qualifiers in @Config.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The default output is target/screen.png; FileOutputStream throws if that folder does not
        // exist.
        FileOutputStream out = new FileOutputStream(System.getProperty("shot", "target/screen.png"));
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
