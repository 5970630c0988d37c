/*
 * Drives ResultScanActivity under Robolectric as Android would start it. Each test draws blue text
 * on white into a temp JPEG, starts the screen with the extras imagePath and is_bd, waits until
 * its progress dialog is closed, then reads views by id and the HistoryWord the database holds
 * under the time the screen shows. Tests cover local and online recognition, rotated, large and
 * gray pictures, new pictures from album or camera, error messages, the copy, share, translate,
 * edit, collect and home actions, and the ad calls.
 */
package com.albenex.myword.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.albenex.myword.R;
import com.albenex.myword.base.App;
import com.albenex.myword.bean.HistoryWord;
import com.qq.e.ads.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultScanActivityTest {

    /** A JPEG with the given lines of blue text on white. */
    static String picture(String... lines) throws Exception {
        // The size grows with the lines: two lines give 900 by 340 with baselines at 144 and 252,
        // and no lines give a blank 900 by 120 picture, which the tests use as one with nothing to
        // read.
        return picture(900, 120 + 110 * lines.length, 72, lines);
    }

    static String picture(int width, int height, int textSize, String... lines) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
        paint.setTextSize(textSize);
        for (int i = 0; i < lines.length; i++) {
            // Each line starts one text size from the left edge; baselines are two sizes down and
            // then 1.5 sizes apart, so lines do not overlap.
            canvas.drawText(lines[i], textSize, textSize * (2 + 1.5f * i), paint);
        }
        return save(bitmap);
    }

    static String save(Bitmap bitmap) throws Exception {
        // createTempFile makes a new file for each call, so no two scans share a path.
        File file = File.createTempFile("picture", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getPath();
    }

    /** Runs the main looper until the recognition thread has posted its answer. */
    static void awaitResult(ResultScanActivity activity) throws Exception {
        // At most 600 rounds of 50 ms, about 30 s; each round idles the main looper so the answer
        // posted from the recognition thread can run and close the dialog. Running out of rounds
        // is not reported here; the assertions that follow fail instead.
        for (int i = 0; i < 600 && activity.mypDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the screen as Android does, with the extras, and waits for the recognition. */
    static ResultScanActivity scan(String imagePath, boolean isBd) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultScanActivity.class)
                .putExtra("imagePath", imagePath).putExtra("is_bd", isBd);
        // setup() takes the screen through create, start, resume and a visible window before the
        // wait begins.
        ResultScanActivity activity = Robolectric.buildActivity(ResultScanActivity.class, intent).setup().get();
        awaitResult(activity);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static HistoryWord stored(Activity activity) throws Exception {
        // The record is found through the time text on screen, so the test reads the same record
        // the screen updates; no matching row gives null.
        return App.getDataBase(activity).findLatest(HistoryWord.class, "time", text(activity, R.id.tv_time));
    }

    @Test
    public void localScanShowsTheTextLinesAndStoresThem() throws Exception {
        ResultScanActivity activity = scan(picture("Hello World", "Second line"), false);

        // The two drawn lines come back joined by one newline, and the record holds the same text,
        // not yet collected.
        assertEquals("Hello World\nSecond line", text(activity, R.id.et_result));
        HistoryWord stored = stored(activity);
        assertEquals("Hello World\nSecond line", stored.getWord());
        assertEquals(0, stored.getCollection());
        // The annotated copy under data/myWZSMW/ has green boxes round the text lines.
        assertTrue(stored.getCropperImage().contains("/data/myWZSMW/"));
        // 400 clearly green pixels is far above what white, gray or the blue text can add, since
        // count leaves those out.
        assertTrue(count(stored.getCropperImage(), Color.GREEN) > 400);

        // Spinner cancelled and the screen left while it reads: the scan ends before the engine closes.
        ActivityController<ResultScanActivity> left = Robolectric.buildActivity(ResultScanActivity.class, activity.getIntent()).setup();
        left.get().mypDialog.cancel();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed screen's views still hold its time, so its record can still be read.
        assertEquals("Hello World\nSecond line", stored(left.get()).getWord());
    }

    /** How many pixels of the picture are clearly of the given colour: Color.GREEN or Color.BLUE. */
    static int count(String path, int color) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // For GREEN the rival channel is blue, for BLUE it is green; a pixel counts when
                // its own channel beats the larger of red and the rival by more than 60. Pure
                // green (0, 255, 0) counts, white or any gray gives 0, and pale blue (200, 200,
                // 255) gives 55 and does not count.
                int other = color == Color.GREEN ? Color.blue(c) : Color.green(c);
                n += (color == Color.GREEN ? Color.green(c) : Color.blue(c)) - Math.max(Color.red(c), other) > 60 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void picturesAreReadUprightGrayAndDownsampled() throws Exception {
        // The picture is turned a quarter to the left and tagged ROTATE_90, so only a reader that
        // honours the EXIF tag sees it upright.
        Bitmap turned = BitmapFactory.decodeFile(picture("Hello World"));
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        String path = save(Bitmap.createBitmap(turned, 0, 0, turned.getWidth(), turned.getHeight(), matrix, true));
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ResultScanActivity activity = scan(path, false);
        assertEquals("Hello World", text(activity, R.id.et_result));
        // With one line the turned picture is 230 wide and 900 tall; a stored width of 900 shows
        // the copy was turned back.
        assertEquals(900, BitmapFactory.decodeFile(stored(activity).getCropperImage()).getWidth());

        // 4200 by 2400 with 200-pixel text: the stored copy must be at most 2100 wide, half the
        // width or less.
        activity = scan(picture(4200, 2400, 200, "Hello World"), false);
        assertEquals("Hello World", text(activity, R.id.et_result));
        assertTrue(BitmapFactory.decodeFile(stored(activity).getCropperImage()).getWidth() <= 2100);

        // The setting stays for the rest of this test, since Robolectric gives each test fresh
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("huidu_img", true).commit();
        activity = scan(picture("Hello World"), false);
        assertEquals("Hello World", text(activity, R.id.et_result));
        // The gray copy has not one pixel left clearly blue.
        assertEquals(0, count(stored(activity).getCropperImage(), Color.BLUE));
    }

    @Test
    public void onlineScanShowsAndStoresTheServiceText() throws Exception {
        String path = picture("Hello World", "Second line");
        ResultScanActivity activity = scan(path, true);
        assertEquals("Hello World\nSecond line", text(activity, R.id.et_result));
        // The online scan stores the path it was given rather than a new copy.
        assertEquals(path, stored(activity).getCropperImage());
    }

    @Test
    public void newPictureFromTheAlbumOrTheCameraIsRecognized() throws Exception {
        ResultScanActivity activity = scan(picture("Hello World"), false);
        // tv_add opens the picture menu; item 1 asks the album, which is answered with a file Uri
        // of a second picture.
        activity.findViewById(R.id.tv_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picture("Second line")))));
        awaitResult(activity);
        assertEquals("Second line", text(activity, R.id.et_result));

        // The camera's picture goes to the engine that CropperImageActivity.is_bd names.
        CropperImageActivity.is_bd = true;
        try {
            activity.findViewById(R.id.iv_iamge).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                    new Intent().putExtra("data", BitmapFactory.decodeFile(picture("Third line"))));
            awaitResult(activity);
        } finally {
            // Reset even if an assertion fails, so the static flag does not carry the online
            // choice past this test.
            CropperImageActivity.is_bd = false;
        }
        assertEquals("Third line", text(activity, R.id.et_result));
        // The camera bitmap was written to a new .jpg file before it was recognized.
        assertTrue(stored(activity).getCropperImage().endsWith(".jpg"));
    }

    @Test
    public void errorPathsShowTheirMessages() throws Exception {
        // An empty path gives a toast; an empty temp file, which decodes to no picture, gives a
        // dialog; a blank picture gives the retry text in the visible no-data panel.
        scan("", false);
        assertEquals("图片路径错误", ShadowToast.getTextOfLatestToast());

        scan(File.createTempFile("no-picture", ".jpg").getPath(), false);
        assertEquals("没有选择图片文件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ResultScanActivity activity = scan(picture(), false);
        assertEquals("图片识别失败，点击重试", text(activity, R.id.tv_nodata));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nodata).getVisibility());
    }

    static void tapMenu(ResultScanActivity activity, int id) {
        // Taking the item from the screen's own options menu lets tests see the title and icon
        // that the handler changes.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
    }

    @Test
    public void copyPutsTheResultOnTheClipboard() throws Exception {
        ResultScanActivity activity = scan(picture("Hello World"), false);
        activity.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy takes the result text exactly as shown.
        assertEquals("Hello World", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheResultTitledByTheTitleOrTheAppName() throws Exception {
        ResultScanActivity activity = scan(picture("Hello World"), false);
        activity.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // With et_title empty the chooser is titled with the default name asserted here.
        assertEquals("文字识别", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The send intent sits inside the chooser under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hello World", send.getStringExtra(Intent.EXTRA_TEXT));

        ((TextView) activity.findViewById(R.id.et_title)).setText("Notes");
        activity.findViewById(R.id.tv_share).performClick();
        assertEquals("Notes", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void translateOpensThePageOfTheResult() throws Exception {
        ResultScanActivity activity = scan(picture("Hello World"), false);
        activity.findViewById(R.id.tv_fanyi).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The result goes into the URL form-encoded, so the space becomes a plus sign.
        assertEquals("https://fanyi.baidu.com/#zh/en/Hello+World", intent.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is the content view, so it is the first child of android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://fanyi.baidu.com/#zh/en/Hello+World", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void editThenSaveWritesTheFieldsIntoTheRecord() throws Exception {
        ResultScanActivity activity = scan(picture("Hello World"), false);
        // The first tap switches the item to its save title and opens the keyboard; the second tap
        // writes all three fields into the record and locks the result field again.
        tapMenu(activity, R.id.edit);
        assertEquals("保存", shadowOf(activity).getOptionsMenu().findItem(R.id.edit).getTitle().toString());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        ((TextView) activity.findViewById(R.id.et_title)).setText("Notes");
        ((TextView) activity.findViewById(R.id.et_result)).setText("Hello again");
        ((TextView) activity.findViewById(R.id.et_remark)).setText("checked");
        tapMenu(activity, R.id.edit);

        HistoryWord stored = stored(activity);
        assertEquals("Notes|Hello again|checked", stored.getName() + "|" + stored.getWord() + "|" + stored.getRemark());
        assertEquals("编辑", shadowOf(activity).getOptionsMenu().findItem(R.id.edit).getTitle().toString());
        assertFalse(activity.findViewById(R.id.et_result).isEnabled());
    }

    @Test
    public void collectSetsTheRecordAndTheIconBackAndForth() throws Exception {
        ResultScanActivity activity = scan(picture("Hello World"), false);
        // The same MenuItem is used for both taps, so its icon shows each change.
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.collection);
        tapMenu(activity, R.id.collection);
        assertEquals(1, stored(activity).getCollection());
        assertEquals(R.drawable.menu_collectioned, shadowOf(item.getIcon()).getCreatedFromResId());
        tapMenu(activity, R.id.collection);
        assertEquals(0, stored(activity).getCollection());
        assertEquals(R.drawable.menu_no_collection, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    @Test
    public void homeClosesTheScreen() throws Exception {
        ResultScanActivity activity = scan(picture("Hello World"), false);
        // A menu item with the home id is what the action bar's up button delivers.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsAreAskedForAndAnswerNoAd() throws Exception {
        // Set on the application's preferences before the screen starts, together with an online
        // scan.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("openparm", "2").commit();
        ResultScanActivity activity = scan(picture("Hello World"), true);
        assertTrue(((ViewGroup) activity.findViewById(R.id.rl_ad)).getChildAt(0) instanceof BannerView);
        List<String> logs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AD_DEMO")) {
            logs.add(item.msg);
        }
        // Exactly these two messages in this order, the banner first and then the interstitial,
        // and neither stops the recognition.
        assertEquals(Arrays.asList("BannerNoAD，eCode=no ad", "LoadInterstitialAd Fail:no ad"), logs);
        assertEquals("Hello World", text(activity, R.id.et_result));
    }

    @Test
    public void actionsWithoutAResultOrARecordOnlyTellSo() throws Exception {
        // A blank picture gives no result text and no record under the shown time.
        ResultScanActivity activity = scan(picture(), false);
        activity.findViewById(R.id.tv_copy).performClick();
        assertEquals("未获取到扫描结果", ShadowToast.getTextOfLatestToast());
        // Copy shows its toast and leaves the clipboard empty.
        assertFalse(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        activity.findViewById(R.id.tv_fanyi).performClick();
        // Translate starts nothing when there is no result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tapMenu(activity, R.id.collection);
        assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
        tapMenu(activity, R.id.edit);
        tapMenu(activity, R.id.edit);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the screen in edit mode, so the result field stays enabled.
        assertTrue(activity.findViewById(R.id.et_result).isEnabled());

        // A null path gives collect a message of its own, different from the one after a failed
        // scan.
        activity = scan(null, false);
        tapMenu(activity, R.id.collection);
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
    }
}
