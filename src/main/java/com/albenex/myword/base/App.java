package com.albenex.myword.base;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;

public class App extends Application {
    /** Folder of the local engine's data file, TianruiWorkroomOCR.dat. */
    public static String mstrFilePathForDat;
    public static boolean isShowAd = true;
    private DbUtils db;

    @Override
    public void onCreate() {
        super.onCreate();
        mstrFilePathForDat = getFilesDir().getAbsolutePath();
    }

    /** The grayscale setting: recognize a gray copy of the picture. */
    public static boolean getHuiduImg(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("huidu_img", false);
    }

    /** "2" lets an interstitial ad load after an online scan. */
    public static String getOpenparm(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("openparm", "");
    }

    public static synchronized DbUtils getDataBase(Context context) {
        App app = (App) context.getApplicationContext();
        if (app.db == null) {
            app.db = DbUtils.create(app, "myword.db");
        }
        return app.db;
    }

    public static void ToastShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
