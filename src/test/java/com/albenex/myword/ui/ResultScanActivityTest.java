package com.albenex.myword.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;

import com.albenex.myword.R;
import com.albenex.myword.base.App;
import com.albenex.myword.bean.HistoryWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResultScanActivityTest {

    /** A JPEG with the given lines of black text on white. */
    static String picture(String... lines) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(900, 120 + 110 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(72);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 140 + 110 * i, paint);
        }
        File file = File.createTempFile("picture", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getPath();
    }

    /** Runs the main looper until the recognition thread has posted its answer. */
    static void awaitResult(ResultScanActivity activity) throws Exception {
        for (int i = 0; i < 600 && activity.mypDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void localScanShowsTheTextLinesAndStoresThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultScanActivity.class)
                .putExtra("imagePath", picture("Hello World", "Second line"));
        ResultScanActivity activity = Robolectric.buildActivity(ResultScanActivity.class, intent).setup().get();
        awaitResult(activity);

        String text = ((EditText) activity.findViewById(R.id.et_result)).getText().toString();
        assertEquals("Hello World\nSecond line", text);
        HistoryWord stored = App.getDataBase(activity).findLatest(HistoryWord.class, "word", text);
        assertTrue(new File(stored.getCropperImage()).isFile());
        assertEquals(0, stored.getCollection());
    }
}
