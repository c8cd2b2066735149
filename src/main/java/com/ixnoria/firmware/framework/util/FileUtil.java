/*
 * Static file helpers. Some copy files out of the app's assets, one builds paths for JSON files in
 * the external "json" directory, and others write an InputStream to disk or create and empty files
 * and directories. Failures are logged through VLog and returned as false or null, not thrown. The
 * exception is missing arguments: Objects.requireNonNull throws NullPointerException where it is
 * used.
 */
package com.ixnoria.firmware.framework.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixnoria.firmware.framework.log.VLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

import org.apache.commons.io.FileUtils;

public final class FileUtil {

    private static final String TAG = "FileUtil";

    public static final String DIR_TYPE_JSON = "json";

    public static final String SUFFIX_JSON = ".json";

    private FileUtil() {
        throw new AssertionError("No instances allowed");
    }

    /**
     * srcFile is a path relative to the assets root. The copy keeps the source file name inside
     * outDir, so "cfg/a.json" copied into dir becomes dir/a.json.
     */
    public static boolean copyAssetsFileToDirectory(Context context, File srcFile,
            File outDir) {
        Objects.requireNonNull(context, "Context cannot be null");
        Objects.requireNonNull(srcFile, "Source file cannot be null");
        Objects.requireNonNull(outDir, "Destination directory cannot be null");

        try (InputStream stream = context.getAssets().open(srcFile.getPath())) {
            File outFile = new File(outDir, srcFile.getName());
            // Commons IO creates any missing parent directories and overwrites an existing file.
            FileUtils.copyInputStreamToFile(stream, outFile);
            return true;
        } catch (IOException e) {
            VLog.e(TAG,
                    "Failed to copy assets file to directory: " + srcFile.getPath(), e);
            return false;
        }
    }

    /**
     * Unlike copyAssetsFileToDirectory, this method does not check its arguments. A null srcFile
     * or dstFile fails with NullPointerException in the log call.
     */
    public static boolean copyAssetsFile(Context context, File srcFile, File dstFile) {
        VLog.d(TAG,
                "Copying assets file from " + srcFile.getPath() + " to " + dstFile.getPath());
        try (InputStream stream = context.getAssets().open(srcFile.getPath())) {
            FileUtils.copyInputStreamToFile(stream, dstFile);
            return true;
        } catch (IOException e) {
            VLog.e(TAG, "Failed to copy assets file: " + srcFile.getPath(), e);
            return false;
        }
    }

    public static File getJsonFile(Context context, String fileName) {
        Objects.requireNonNull(context, "Context cannot be null");
        Objects.requireNonNull(fileName, "File name cannot be null");

        // After the null checks, only an empty name reaches this branch.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        // Returns null when external storage is unavailable; callers must handle a null result.
        File jsonDir = context.getExternalFilesDir(DIR_TYPE_JSON);
        if (jsonDir == null) {
            VLog.e(TAG, "Failed to get JSON directory");
            return null;
        }
        // For example, "settings" resolves to <external json dir>/settings.json.
        return new File(jsonDir, fileName + SUFFIX_JSON);
    }

    public static boolean writeFile(InputStream in, File dstFile) {
        Objects.requireNonNull(in, "InputStream cannot be null");
        Objects.requireNonNull(dstFile, "Destination file cannot be null");

        // createFile returns true for an existing file. The Okio sink then truncates it, so any
        // old content is replaced.
        if (!createFile(dstFile)) {
            return false;
        }

        try (Sink sink = Okio.sink(dstFile);
                BufferedSink bufferedSink = Okio.buffer(sink)) {
            // writeAll reads until the stream ends. The source wrapping in is never closed here,
            // so closing in stays the caller's job.
            bufferedSink.writeAll(Okio.source(in));
            return true;
        } catch (Exception e) {
            VLog.e(TAG, "Failed to write file: " + dstFile.getPath(), e);
            return false;
        }
    }

    public static boolean writeFile(InputStream in, String dstFilePath) {
        return writeFile(in, new File(dstFilePath));
    }

    public static boolean createFile(File file) {
        Objects.requireNonNull(file, "File cannot be null");

        // Any existing path returns true, even if it is a directory.
        if (file.exists()) {
            return true;
        }

        try {
            if (file.isDirectory()) {
                return file.mkdirs();
            }

            File dir = file.getParentFile();
            // A bare name with no parent directory returns false without creating anything.
            if (dir != null && (dir.exists() || dir.mkdirs())) {
                // createNewFile returns false if another caller created the file in between.
                return file.createNewFile();
            }
        } catch (IOException e) {
            VLog.e(TAG, "Failed to create file: " + file.getPath(), e);
        }
        return false;
    }

    public static void clearDirectory(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            try {
                // Deletes everything inside dir but keeps dir itself.
                FileUtils.cleanDirectory(dir);
            } catch (IOException e) {
                VLog.e(TAG, "Failed to clear directory: " + dir.getPath(), e);
            }
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                VLog.e(TAG, "Failed to close resource", e);
            }
        }
    }
}
