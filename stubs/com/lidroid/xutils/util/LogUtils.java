/* Stand-in for xUtils 2, which no registry here serves: logs under the tag "xUtils". */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void i(String msg) {
        Log.i("xUtils", msg);
    }
}
