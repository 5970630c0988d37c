/*
 * Bitmap helpers: displayImage gives a local file to the Universal Image Loader singleton, which
 * must already be initialized, and bitmap2Gray draws a picture through a zero-saturation colour
 * filter.
 */
package com.albenex.myword.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageUtils {
    public static void displayImage(Context context, ImageView imageView, String path) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }

    /** A gray copy of the bitmap. */
    public static Bitmap bitmap2Gray(Bitmap bitmap) {
        // The source is left unchanged; the copy has the same size and keeps alpha.
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 gives every pixel equal red, green and blue, so blue text turns gray.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }
}
