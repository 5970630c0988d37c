/*
 * Lets a screen get a picture from the camera or the album and hands the subclass a path to its
 * own copy of it. showPopupMenu starts the chosen source with a request code, and onActivityResult
 * uses that code to read the answer either as a bitmap extra or as a content stream, writes it to
 * a new file on external storage, and only then calls handleTakePicture.
 */
package com.albenex.myword.frg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the screens that take a picture: the camera or the album hands one back, it is kept as a
 * file and its path goes to handleTakePicture.
 */
public abstract class FrgBasePicture extends Activity {
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_PICK_PHOTO = 2;

    /**
     * Called on the main thread once the file is fully written and closed; never called when the
     * user backs out or the copy throws.
     */
    public abstract void handleTakePicture(String picPath);

    public void showPopupMenu() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and any other item the album; the request code sent
                        // here selects the branch that reads the answer.
                        if (which == 0) {
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
                        } else {
                            startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO);
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or album returns here, so no file is made and handleTakePicture is
        // not called.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "data/myWZSMW");
        // The millisecond timestamp gives each copy its own name, so a second pick does not
        // overwrite the first.
        File file = new File(dir, "picture_" + System.currentTimeMillis() + ".jpg");
        try {
            // The result of mkdirs is not checked; if the folder can't be made, FileOutputStream
            // throws and the catch below returns without a call.
            dir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                if (requestCode == REQUEST_TAKE_PHOTO) {
                    // Without EXTRA_OUTPUT the camera hands the picture back in the "data" extra.
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else {
                    // An album answer is a content Uri; its bytes are copied unchanged, 8 KB at a
                    // time.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    try {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                // Closing in finally keeps the stream from staying open when compress or the copy
                // throws.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        handleTakePicture(file.getAbsolutePath());
    }
}
