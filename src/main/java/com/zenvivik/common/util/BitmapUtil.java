package com.zenvivik.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    private BitmapUtil() {
    }

    /**
     * @param path a path inside assets, for example "onboarding/img_end.png"
     * @return the decoded image, or null when it cannot be read
     */
    public static Bitmap getBmpFromAssets(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "getBmpFromAssets failed: " + path, e);
            return null;
        }
    }

    /**
     * Saves the bitmap as "fileName.png" in the shared Pictures folder, replacing a file of the
     * same name.
     *
     * @return the saved file, or null when it cannot be written
     */
    public static File saveBitmapToPictures(Bitmap bitmap, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "saveBitmapToPictures: cannot create " + dir);
            return null;
        }
        File file = new File(dir, fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapToPictures failed: " + file, e);
            return null;
        }
    }
}
