/*
 * Shows a chosen or captured image, reads its text either with a native engine on a background
 * thread or through the online RecognizeService, and lets the user edit, copy, share, translate,
 * collect and save the text. startScan reads the image path and an is_bd flag from the launching
 * Intent, decodes a downsampled, EXIF-rotated bitmap into mBitmap and picks one of the two paths.
 * Both paths end by posting a message to mHandler, which updates the views on the main thread and
 * stores a HistoryWord. The native path leaves its results in static arrays and writes a copy of
 * the image with green text-line boxes, whose path then replaces mCurrentPhotoPath. The engine is
 * opened in onCreate and closed in onDestroy once any running decode thread has ended, and mTime,
 * set when a result is saved, is the time value later passed to HelpUtils for collecting and
 * updating.
 */
package com.albenex.myword.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.albenex.myword.R;
import com.albenex.myword.base.App;
import com.albenex.myword.bdocr.RecognizeService;
import com.albenex.myword.bean.HistoryWord;
import com.albenex.myword.bean.RectWord;
import com.albenex.myword.frg.FrgBasePicture;
import com.albenex.myword.util.BDOrc;
import com.albenex.myword.util.HelpUtils;
import com.albenex.myword.util.ImageUtils;
import com.albenex.myword.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.tianruiworkroomocr.Native;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明 扫描结果
 */
public class ResultScanActivity extends FrgBasePicture implements View.OnClickListener, MainActivity.UpdataSacnHistory {
    /**
     * Message codes posted to mHandler by the decoding thread and the online recognition callback.
     * DECODEING_PROCESS_FAILD is also sent when the online result is empty, so both cases show
     * failedDialog2.
     */
    private static final int DECODEING_PROCESS_FINISH = 2001;
    private static final int DECODEING_PROCESS_FAILD = 2002;
    private static final int INITLANGUAGE_PROCESS_FAILD = 2003;
    private static final int BD_DECODEING_PROCESS_FINISH = 2004;
    public static int mStaticSelectedItem;
    public static String[] strLanguage = new String[70];
    /**
     * Filled by the decoding thread from Native after a successful recognizeImage and read by
     * mHandler on the main thread; being static, they keep the last native scan across instances.
     */
    public static String[] mwholeWord;
    public static int[] mwholeWordRect;
    public static String[] mwholeTextLine;
    /**
     * Flat array read in groups of four values, left, top, right and bottom, one group per text
     * line, by drawTextlineRectAndSaveNewBitmap.
     */
    public static int[] mwholeTextLineRect;
    public final static String SAVE_INSTANCE_IMAGE_PATH = "save_instance_image_path";
    public static final int DETAULT_QUALITY = 100;
    /**
     * Set to 1 only when Native.setOcrLanguage(1) returns 1 in onCreate; otherwise the decoding
     * thread posts INITLANGUAGE_PROCESS_FAILD without calling the engine.
     */
    public int mOpenSetLangFlg;
    public int mSelectedItem;
    /**
     * Decoded on the main thread in startScan or handleTakePicture, then read and possibly
     * replaced by the decoding thread; null when the file could not be decoded.
     */
    public Bitmap mBitmap;
    public String tempImagePathDir;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Mirrors the collection menu icon and changes only when HelpUtils reports success; a new
     * native result resets it to false.
     */
    public boolean isCollection = false;
    @ViewInject(R.id.iv_iamge)
    private ImageView iv_iamge;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_nodata)
    private TextView tv_nodata;
    @ViewInject(R.id.et_title)
    private EditText et_title;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;

    AlertDialog.Builder failedDialog1;
    AlertDialog.Builder failedDialog2;
    AlertDialog.Builder failedDialog3;
    @ViewInject(R.id.et_result)
    private EditText et_result;
    @ViewInject(R.id.scrollview)
    private ScrollView mScrollView;
    /**
     * Minute resolution, so mTime has the form year-month-day hour:minute with no seconds.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    @ViewInject(R.id.ll_nodata)
    private LinearLayout ll_nodata;
    @ViewInject(R.id.ll_result)
    private LinearLayout ll_result;
    /**
     * Null until a scan result is shown; it is the time value passed to HelpUtils.collectionWords
     * and HelpUtils.updateWords.
     */
    private String mTime;
    private Menu menu;
    ProgressDialog mypDialog;
    /**
     * Created with the no-argument constructor during construction on the main thread, so messages
     * sent from the worker thread or the recognition callback are handled on the main thread.
     */
    public Handler mHandler = new MainHandler();
    /**
     * Holds the raw online response until BD_DECODEING_PROCESS_FINISH is handled, which replaces
     * it with the text parsed by BDOrc.getStringByBDjson.
     */
    String bdResult;
    /**
     * Read from the "is_bd" extra in startScan; true selects online recognition. handleTakePicture
     * reads CropperImageActivity.is_bd instead of this field.
     */
    private boolean is_bd;
    InterstitialAD iad;
    boolean isCarmera = false;
    /**
     * Order matters: the engine and its language are set before any scan, ViewUtils.inject must
     * run before the injected views are used, and initDialog must run before startScan, which
     * shows mypDialog or a failure dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_item);

        mStaticSelectedItem = 0;
        mOpenSetLangFlg = 0;
        // Opened once per activity with the data file path held by App; onDestroy closes it.
        Native.openOcrEngine(App.mstrFilePathForDat);
        if (Native.setOcrLanguage(1) == 1) {
            mOpenSetLangFlg = 1;
        }
        mSelectedItem = 1;
        // Fills every @ViewInject field and binds the @OnClick ids to onClick; the view calls
        // below need it first.
        ViewUtils.inject(this);
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        ll_result.setVisibility(View.VISIBLE);
        ll_nodata.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        et_title.setEnabled(true);
        et_result.setEnabled(true);
        et_remark.setEnabled(true);
        initDialog();
        initActionBar("扫描结果");
        startScan();
        // The banner is built and loaded only when App.isShowAd is set, so bv stays null
        // otherwise.
        if (App.isShowAd) {
            initBanner();
            bv.loadAD();
        }
    }

    /**
     * Banner广告
     */
    BannerView bv;

    /**
     * Builds the banner with a refresh interval of 30, only logs load success or failure, and
     * attaches it to the rl_ad container; onCreate calls loadAD right after this returns.
     */
    private void initBanner() {
        this.bv = new BannerView(this, ADSize.BANNER, "YOUR_AD_APP_ID",
                "YOUR_BANNER_POS_ID");
        this.bv.setRefresh(30);
        this.bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError arg0) {
                Log.i("AD_DEMO", "BannerNoAD，eCode=" + arg0);
            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }
        });
        ((RelativeLayout) findViewById(R.id.rl_ad)).addView(bv);
    }

    /**
     * 初始化TitleBar
     *
     * @param text
     */
    private void initActionBar(String text) {
        // Enables the home button, which onOptionsItemSelected handles by finishing the activity.
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.result_menu, menu);
        // Kept so onOptionsItemSelected can change the titles and icons of the edit and collection
        // items later.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.edit:
                // The edit item toggles by its current title: when it reads the save text,
                // saveHistory runs, otherwise editHistory runs; the title changes only when the
                // called method returns true.
                if (menu.findItem(R.id.edit).getTitle().equals(getString(R.string.menu_save_text))) {
                    if (saveHistory())
                        menu.findItem(R.id.edit).setTitle(R.string.menu_edit_text);
                } else {
                    if (editHistory()) {
                        menu.findItem(R.id.edit).setTitle(R.string.menu_save_text);
                        // 显示键盘
                        HelpUtils.showKeyboard(et_result, ResultScanActivity.this);
                    }
                }
                break;
            case R.id.collection:
                // 收藏/取消收藏
                if (!isCollection) {
                    if (collectionHistory()) {
                        menu.findItem(R.id.collection).setIcon(R.drawable.menu_collectioned);
                        this.isCollection = true;
                    }
                } else {
                    if (cancelCollection()) {
                        menu.findItem(R.id.collection).setIcon(R.drawable.menu_no_collection);
                        this.isCollection = false;
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the spinner and three alert builders: failedDialog1 when the image could not be
     * decoded, failedDialog2 when recognition fails, failedDialog3 when the language could not be
     * set. Each later show() builds a new dialog from its builder.
     */
    private void initDialog() {
        mypDialog = new ProgressDialog(this);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mypDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
        mypDialog.setMessage("正在很努力的识别...");
        mypDialog.setIndeterminate(false);
        // The back key can close the spinner while a scan still runs; every handler branch checks
        // isShowing before dismissing it.
        mypDialog.setCancelable(true);
        failedDialog1 = new AlertDialog.Builder(this);
        failedDialog1.setTitle("温馨提示");
        failedDialog1.setMessage("没有选择图片文件");
        failedDialog1.setPositiveButton("返回", null);
        failedDialog1.create();
        failedDialog3 = new AlertDialog.Builder(this);
        failedDialog3.setTitle("温馨提示");
        failedDialog3.setMessage("你没有正确放置库文件“TianruiWorkroomOCR.dat！”");
        failedDialog3.setPositiveButton("返回", null);
        failedDialog3.create();
        failedDialog2 = new AlertDialog.Builder(this);
        failedDialog2.setTitle("温馨提示");
        failedDialog2.setMessage("图片识别失败");
        failedDialog2.setPositiveButton("返回", null);
        failedDialog2.create();
    }

    /**
     * Static path set through setOriginalImage and copied into every HistoryWord that
     * saveHistoryWord stores.
     */
    private static String OriginalImage;

    public static String getOriginalImage() {
        return OriginalImage;
    }

    public static void setOriginalImage(String originalImage) {
        OriginalImage = originalImage;
    }

    @Override
    public void onDestroy() {
        // Pairs with Native.openOcrEngine in onCreate. A scan that still runs ends first, as it
        // uses the engine.
        if (decodeingThread != null) {
            try {
                decodeingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Native.closeOcrEngine();
        super.onDestroy();
        this.isCollection = false;
    }

    /**
     * Path of the image being read; after a successful native scan it points to the boxed copy. A
     * null value makes collect, edit and save stop with a toast.
     */
    private String mCurrentPhotoPath;

    // 开始扫描，传递数据为图片路径
    private void startScan() {
        Intent intent = getIntent();
        // Requires the launching Intent to carry extras; a missing or empty imagePath only shows a
        // toast and nothing is scanned.
        mCurrentPhotoPath = intent.getExtras().getString("imagePath");
        is_bd = intent.getExtras().getBoolean("is_bd");
        if (mCurrentPhotoPath != null && !mCurrentPhotoPath.equals("")) {
            ImageUtils.displayImage(this, iv_iamge, mCurrentPhotoPath);
            if (isCarmera) {
                Intent data = new Intent();
                data.putExtra("selected_picture_path", mCurrentPhotoPath);
                this.setResult(Activity.RESULT_OK, data);
                isCarmera = false;
            }
            if (mCurrentPhotoPath != null) {
                int rotateDegree;
                rotateDegree = readPicDegree(mCurrentPhotoPath);
                int picw, pich;
                int iRatio = 1;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call only fills outWidth/outHeight, and mBitmap
                // is null until the second decode.
                mBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, opts);

                picw = opts.outWidth;
                pich = opts.outHeight;

                // Downsampling applies only when both sides exceed 2000. Example: 4000x3000 gives
                // iRatio = 4000 / 2000 + 1 = 3, which BitmapFactory may round down to 2; 4000x1500
                // is decoded at full size.
                if (picw > 2000 && pich > 2000) {
                    if (picw > pich) {
                        iRatio = picw / 2000 + 1;
                    } else {
                        iRatio = pich / 2000 + 1;
                    }
                }

                opts.inSampleSize = iRatio;
                // 32-bit colour so getPixels later yields full ARGB values for the engine.
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inJustDecodeBounds = false;
                mBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, opts);
                // Turns the bitmap upright as the EXIF tag says, so the engine sees the text the
                // way the photo was taken.
                if (rotateDegree != 0) {
                    mBitmap = rotateBitmap(rotateDegree, mBitmap);
                }
                // 开始识别
                if (mBitmap != null) {
                    if (is_bd) {
                        mypDialog.show();
                        // The online path sends the stored file, not mBitmap, so the downsampling
                        // and rotation above do not reach it.
                        BDOcr(mCurrentPhotoPath);
                    } else
                        startDecodeingThread();
                } else {
                    failedDialog1.show();
                }
            }
        } else {
            Toast.makeText(this, "图片路径错误", Toast.LENGTH_SHORT).show();
        }
    }


    // 点击拍照/重拍
    @Override
    public void handleTakePicture(String picPath) {
        // Repeats the decode steps of startScan for a picture delivered by FrgBasePicture, then
        // chooses the path by the static CropperImageActivity.is_bd rather than this activity's
        // is_bd field.
        mCurrentPhotoPath = picPath;
        ImageUtils.displayImage(this, iv_iamge, mCurrentPhotoPath);
        if (isCarmera) {
            Intent data = new Intent();
            data.putExtra("selected_picture_path", mCurrentPhotoPath);
            this.setResult(Activity.RESULT_OK, data);
            isCarmera = false;
        }
        if (mCurrentPhotoPath != null) {
            int rotateDegree;
            rotateDegree = readPicDegree(mCurrentPhotoPath);
            int picw, pich;
            int iRatio = 1;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            mBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, opts);

            picw = opts.outWidth;
            pich = opts.outHeight;

            if (picw > 2000 && pich > 2000) {
                if (picw > pich) {
                    iRatio = picw / 2000 + 1;
                } else {
                    iRatio = pich / 2000 + 1;
                }
            }

            opts.inSampleSize = iRatio;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, opts);
            if (rotateDegree != 0) {
                mBitmap = rotateBitmap(rotateDegree, mBitmap);
            }

            // 开始识别
            if (mBitmap != null) {
                if (CropperImageActivity.is_bd) {
                    mypDialog.show();
                    BDOcr(mCurrentPhotoPath);
                } else
                    startDecodeingThread();
            } else {
                failedDialog1.show();
            }
        }
    }

    /**
     * Creates the interstitial once and reuses it on later calls.
     */
    private InterstitialAD getIAD() {
        if (this.iad == null)
            iad = new InterstitialAD(this, "YOUR_AD_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
        return iad;
    }

    private void showAD() {
        // Each call sets a new listener on the shared ad; the ad is shown from onADReceive once it
        // has loaded.
        getIAD().setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onNoAD(AdError arg0) {
                Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + arg0.getErrorMsg());

            }

            @Override
            public void onADReceive() {
                Log.i("AD_DEMO", "onADReceive");
                iad.show();
            }
        });
        // 加载插屏ad广告
        if (App.getOpenparm(this).equals("2"))
            iad.loadAD();
    }

    private void BDOcr(String filePath) {

        // Whichever thread runs onResult, sending through mHandler moves the view updates onto the
        // main thread; the spinner shown by the caller is dismissed there.
        RecognizeService.recGeneralBasic(filePath,
                new RecognizeService.ServiceListener() {
                    @Override
                    public void onResult(String result) {
                        bdResult = result;
                        // Only a non-empty response counts as success. Null or "" is reported as
                        // DECODEING_PROCESS_FAILD.
                        if (bdResult != null && !bdResult.equals("")) {
                            mHandler.sendMessage(mHandler.obtainMessage(BD_DECODEING_PROCESS_FINISH));
                            if (App.isShowAd) {
                                showAD();
                            }
                        } else
                            mHandler.sendMessage(mHandler.obtainMessage(DECODEING_PROCESS_FAILD));
                    }
                });
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public int readPicDegree(String path) {
        // Maps the EXIF orientation tag to 0, 90, 180 or 270; an unreadable file, a missing tag or
        // a mirrored orientation all give 0.
        ExifInterface exif = null;
        int degree = 0;
		/*
		 * 获取图片的旋转信息
		 */

        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        }
        return degree;
    }

    /**
     * 图片的旋转的调用方法
     *
     * @param degree旋转的角度
     * @param bitmap
     * @return新的bitmap
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // createBitmap applies the matrix and sizes the result to the rotated bounds, so a 90 or
        // 270 turn swaps the sides, 3000x2000 becoming 2000x3000; the final true filters the
        // resampled pixels.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Last worker started; the next worker and onDestroy join it before touching the engine.
     */
    private Thread decodeingThread;

    /**
     * 启动扫描线程
     */
    public void startDecodeingThread() {
        // Shown on the main thread before the worker starts; the handler dismisses it when the
        // result message arrives.
        mypDialog.show();
        tv_nodata.setText("正在识别");
        // A scan started while an earlier one still runs waits for it: both use the one engine,
        // mBitmap and the static results.
        final Thread previousThread = decodeingThread;
        decodeingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int picw, pich;
                int[] pix;
                int rlt = 0;
                try {
                    if (previousThread != null)
                        previousThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs off the main thread. It may replace mBitmap with a grayscale copy, depending
                // on App.getHuiduImg.
                if (App.getHuiduImg(ResultScanActivity.this)) {
                    mBitmap = ImageUtils.bitmap2Gray(mBitmap);
                }
                picw = mBitmap.getWidth();
                pich = mBitmap.getHeight();
                // One int per pixel in row order, so a 2000x1500 bitmap needs 3,000,000 ints,
                // about 12 MB, on top of the bitmap itself.
                pix = new int[picw * pich];
                mBitmap.getPixels(pix, 0, picw, 0, 0, picw, pich);

                // 开始解析

                if (mOpenSetLangFlg == 1) {
                    // A return value of 1 means success; any other value travels as arg1 of the
                    // failure message.
                    rlt = Native.recognizeImage(pix, picw, pich);
                    if (rlt != 1) {
                        mHandler.sendMessage(mHandler.obtainMessage(DECODEING_PROCESS_FAILD, rlt, 0));
                    } else {
                        // Results are read from the engine before drawing, because the drawing
                        // step reads mwholeTextLineRect.
                        mwholeWord = Native.getWholeWordResult();
                        mwholeTextLine = Native.getWholeTextLineResult();
                        mwholeWordRect = Native.getWholeWordRect();
                        mwholeTextLineRect = Native.getWholeTextLineRect();
                        // Runs on this worker before the finish message is sent, so
                        // mCurrentPhotoPath already names the boxed copy when the handler saves
                        // the history.
                        drawTextlineRectAndSaveNewBitmap();

                        mHandler.sendMessage(mHandler.obtainMessage(DECODEING_PROCESS_FINISH, rlt, 0));
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(INITLANGUAGE_PROCESS_FAILD, rlt, 0));
                }
            }
        });
        decodeingThread.setName("decodeingThread");
        decodeingThread.start();
    }

    /**
     * 在图片上画文本区方框线并保存
     */
    public void drawTextlineRectAndSaveNewBitmap() {
        // Copies mBitmap's pixels into a new mutable ARGB_8888 bitmap, leaving mBitmap untouched,
        // strokes each text-line rectangle on it in green, and writes it as JPEG at quality 90.
        int picw = mBitmap.getWidth();
        int pich = mBitmap.getHeight();

        // With a ratio of 1.0, the rectangles are drawn in the same pixel coordinates the engine
        // was given, which are those of mBitmap.
        double dRatio = 1.0;
        int[] pix = new int[picw * pich];
        mBitmap.getPixels(pix, 0, picw, 0, 0, picw, pich);
        Bitmap dstBitmap = Bitmap.createBitmap(picw, pich, Bitmap.Config.ARGB_8888);
        dstBitmap.setPixels(pix, 0, picw, 0, 0, picw, pich);
        Canvas canvas = new Canvas(dstBitmap);
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        if (mwholeTextLineRect != null) {
            // Steps by four, reading one rectangle per group of left, top, right, bottom.
            for (int i = 0; i < mwholeTextLineRect.length; i += 4) {
                int left = (int) (mwholeTextLineRect[i] / dRatio);
                int top = (int) (mwholeTextLineRect[i + 1] / dRatio);
                int right = (int) (mwholeTextLineRect[i + 2] / dRatio);
                int bottom = (int) (mwholeTextLineRect[i + 3] / dRatio);
                canvas.drawRect(left, top, right, bottom, p);
            }
        }
        tempImagePathDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/myWZSMW/";
        File mWorkingPath = new File(tempImagePathDir);
        // Stays 1 when the folder exists or was created; 0 skips writing, and mCurrentPhotoPath
        // then keeps the original image.
        int mCreatFolderFlg = 1;
        if (!mWorkingPath.exists()) {
            if (!mWorkingPath.mkdirs()) {
                mCreatFolderFlg = 0;
            }
        }
        if (mCreatFolderFlg == 1) {
            long dateTaken = System.currentTimeMillis();
            // The file is named by the current time down to the second and has no extension.
            String datetime = DateFormat.format("yyyyMMddkkmmss", dateTaken).toString();
            try {
                FileOutputStream out = new FileOutputStream(tempImagePathDir + datetime);
                try {
                    dstBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                // Updated only after the write and close succeed; on an exception the stack trace
                // is printed and the old path stays.
                mCurrentPhotoPath = tempImagePathDir + datetime;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each message code into view changes; every branch first dismisses the spinner if it is
     * still showing.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DECODEING_PROCESS_FINISH:
                    if (mypDialog != null && mypDialog.isShowing()) {
                        mypDialog.dismiss();
                    }
                    mScrollView.setVisibility(View.VISIBLE);
                    // An empty result shows the retry view, whose ll_nodata tap opens
                    // showPopupMenu through onClick.
                    if (mwholeWord != null && mwholeWord.length > 0) {
                        ll_result.setVisibility(View.VISIBLE);
                        ll_nodata.setVisibility(View.GONE);
                        // Words are joined with no separator, and HelpUtils.GetTextLineByArray is
                        // given that string with mwholeTextLine; its result is both shown and
                        // saved.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < mwholeWord.length; i++) {
                            sb.append(mwholeWord[i]);
                        }
                        // A fresh result starts as not collected.
                        isCollection = false;
                        String textLine = HelpUtils.GetTextLineByArray(sb.toString(), mwholeTextLine);
                        et_result.setText(textLine);
                        mTime = sdf.format(new Date());//获取系统时间；
                        tv_time.setText(mTime);
                        // Saved with whatever et_title holds at this moment, which may be empty.
                        saveHistoryWord(et_title.getText().toString(), textLine, mTime);
                    } else {
                        tv_nodata.setText("图片识别失败，点击重试");
                        ll_result.setVisibility(View.GONE);
                        ll_nodata.setVisibility(View.VISIBLE);
                    }
                    break;
                case DECODEING_PROCESS_FAILD:
                    if (mypDialog != null && mypDialog.isShowing()) {
                        mypDialog.dismiss();
                    }
                    failedDialog2.show();
                    break;
                case INITLANGUAGE_PROCESS_FAILD:
                    if (mypDialog != null && mypDialog.isShowing()) {
                        mypDialog.dismiss();
                    }
                    failedDialog3.show();
                    break;
                case BD_DECODEING_PROCESS_FINISH:
                    if (mypDialog != null && mypDialog.isShowing()) {
                        mypDialog.dismiss();
                    }
                    mScrollView.setVisibility(View.VISIBLE);
                    ll_result.setVisibility(View.VISIBLE);
                    ll_nodata.setVisibility(View.GONE);
                    // The JSON response is replaced by its plain text before display and saving,
                    // so bdResult holds text from here on.
                    bdResult = BDOrc.getStringByBDjson(bdResult);
                    et_result.setText(bdResult);
                    mTime = sdf.format(new Date());//获取系统时间；
                    tv_time.setText(mTime);
                    saveHistoryWord(et_title.getText().toString(), bdResult, mTime);
                    break;
            }
        }
    }

    /**
     * ViewUtils.inject binds these six ids to this method through the annotation; the first three
     * all open the picture popup.
     */
    @OnClick({R.id.iv_iamge,R.id.tv_share,R.id.ll_nodata,R.id.tv_add,R.id.tv_fanyi, R.id.tv_copy})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_iamge:
            case R.id.ll_nodata:
            case R.id.tv_add:
                showPopupMenu();
                break;
            case R.id.tv_fanyi:
                // Runs only for non-empty text; the one-argument URLEncoder.encode uses the
                // platform's default charset, and the result is appended to the page address
                // passed to WebViewActivity.
                if (!StringUtil.isEmpty(et_result.getText().toString())) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    String urlcode = URLEncoder.encode(et_result.getText().toString());

                    intent.putExtra("url", "https://fanyi.baidu.com/#zh/en/" + urlcode);
                    startActivity(intent);
                }
                break;
            case R.id.tv_copy:
                if (StringUtil.isEmpty(et_result.getText().toString())) {
                    App.ToastShow(ResultScanActivity.this, "未获取到扫描结果");
                } else {
                    HelpUtils.Copy(ResultScanActivity.this, et_result.getText().toString());
                    App.ToastShow(ResultScanActivity.this, "已复制到剪切板");
                }
                break;
            case R.id.tv_share:
                // An empty title falls back to the app name as the share subject.
                HelpUtils.ShareToFriend(this, et_title.getText().toString().isEmpty() ? getString(R.string.app_name) : et_title.getText().toString(), et_result.getText().toString());
                break;
        }
    }

    /**
     * 保存到历史记录中
     *
     * @param name  标题
     * @param words 结果
     * @param time  时间
     */
    private void saveHistoryWord(String name, String words, String time) {
        // Stores the current mCurrentPhotoPath as the cropper image, the static original path and
        // collection flag 0 through App's database with saveOrUpdate; a DbException is only
        // logged, so the shown result stays on screen.
        HistoryWord data = new HistoryWord();
        data.setCropperImage(mCurrentPhotoPath);
        data.setOriginalImage(getOriginalImage());
        data.setName(name);
        data.setWord(words);
        data.setTime(time);
        data.setCollection(0);
        try {
            App.getDataBase(this).saveOrUpdate(data);
            LogUtils.i("保存成功");
        } catch (DbException e) {
            LogUtils.i("保存失败");
            e.printStackTrace();
        }
    }


    /**
     * Parses an object whose retData array holds items with a word and a rect of left, top, width
     * and height into RectWord objects; null input, a missing key or malformed JSON returns null
     * instead of a partial list.
     */
    private ArrayList<RectWord> AnalyticalJson(String json) {
        if (json == null)
            return null;
        JSONArray array;
        try {
            ArrayList<RectWord> list = new ArrayList<RectWord>();
            JSONObject o = new JSONObject(json);
            array = o.getJSONArray("retData");
            for (int i = 0; i < array.length(); i++) {
                JSONObject oItem = array.getJSONObject(i);
                JSONObject rect = oItem.getJSONObject("rect");
                RectWord data = new RectWord();
                data.setLeft(rect.getInt("left"));
                data.setHeight(rect.getInt("height"));
                data.setTop(rect.getInt("top"));
                data.setWidth(rect.getInt("width"));
                data.setWord(oItem.getString("word"));
                list.add(data);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean collectionHistory() {
        // Needs an image path; marks the record for mTime with collection value 1 through
        // HelpUtils and reports the outcome by toast.
        if (mCurrentPhotoPath == null) {
            App.ToastShow(ResultScanActivity.this, "请先选择照片");
            return false;
        } else {
            boolean isCollectionWords = HelpUtils.collectionWords(this, mTime, 1);
            if (isCollectionWords) {
                App.ToastShow(ResultScanActivity.this, "收藏成功");
                return true;
            } else {
                App.ToastShow(ResultScanActivity.this, "收藏失败");
                return false;
            }
        }
    }

    @Override
    public boolean cancelCollection() {
        if (mCurrentPhotoPath == null) {
            App.ToastShow(ResultScanActivity.this, "请先选择照片");
            return false;
        } else {
            // Same as collectionHistory but passes 0 to clear the collection mark.
            boolean isCollectionWords = HelpUtils.collectionWords(this, mTime, 0);
            if (isCollectionWords) {
                App.ToastShow(ResultScanActivity.this, "已取消收藏");
                return true;
            } else {
                App.ToastShow(ResultScanActivity.this, "取消收藏失败");
                return false;
            }
        }
    }

    @Override
    public boolean editHistory() {
        if (mCurrentPhotoPath == null) {
            App.ToastShow(ResultScanActivity.this, "请先选择照片");
            return false;
        } else {
            // The fields start enabled from onCreate; this re-enables them after a successful
            // saveHistory has locked them.
            et_title.setEnabled(true);
            et_result.setEnabled(true);
            et_remark.setEnabled(true);
            return true;
        }
    }

    @Override
    public boolean saveHistory() {
        if (mCurrentPhotoPath == null) {
            App.ToastShow(ResultScanActivity.this, "请先选择照片");
            return false;
        } else {
            // Title and result are trimmed and the remark is not; the record is matched through
            // mTime. The fields lock on success and stay editable on failure so the user can try
            // again.
            if (HelpUtils.updateWords(this, et_title.getText().toString().trim(), et_result.getText().toString().trim(),
                    mTime, et_remark.getText().toString())) {
                et_title.setEnabled(false);
                et_result.setEnabled(false);
                et_remark.setEnabled(false);
                App.ToastShow(ResultScanActivity.this, "保存成功");
                return true;
            } else {
                et_title.setEnabled(true);
                et_result.setEnabled(true);
                et_remark.setEnabled(true);
                App.ToastShow(ResultScanActivity.this, "保存失败");
                return false;
            }
        }
    }

}
