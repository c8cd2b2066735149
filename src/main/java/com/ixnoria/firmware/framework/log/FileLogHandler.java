/*
 * Writes each record sent to this VLog.LogHandler into a text file for the current day, under a
 * "logs" folder in the app's external files directory. log() builds one timestamped line.
 * writeToFile then picks the file through getLogFile, appends the line, and calls cleanupOldLogs.
 * All of this runs inside the synchronized log(), which also protects the shared SimpleDateFormat
 * instances. An IOException is only reported to logcat and is never passed to the caller.
 */
package com.ixnoria.firmware.framework.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogHandler implements VLog.LogHandler {

    private final File logDir;
    private final long maxFileSize;
    private final int maxKeepDays;

    /**
     * SimpleDateFormat is not thread-safe; these formatters are only used from the synchronized
     * log() path, which keeps concurrent callers from corrupting them.
     */
    private final SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private final SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    public FileLogHandler(Context context, long maxFileSize, int maxKeepDays) {
        this.maxFileSize = maxFileSize;
        this.maxKeepDays = maxKeepDays;
        this.logDir = new File(context.getExternalFilesDir(null), "logs");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    public FileLogHandler(Context context) {
        // 5 * 1024 * 1024 = 5,242,880 bytes per file before rolling over, and files are deleted
        // once they are older than 7 days.
        this(context, 5 * 1024 * 1024, 7); // 默认 5MB，保留 7 天
    }

    @Override
    public synchronized void log(int level, String tag, String message, Throwable throwable) {
        String time = timeFormatter.format(new Date());
        String levelStr = levelToString(level);

        StringBuilder sb = new StringBuilder();
        // Produces lines such as "<time> D/MyTag: text", where the level letter comes from
        // levelToString.
        sb.append(time).append(" ").append(levelStr).append("/").append(tag).append(": ").append(message);

        if (throwable != null) {
            sb.append("\n").append(Log.getStackTraceString(throwable));
        }

        writeToFile(sb.toString());
    }

    private void writeToFile(String content) {
        try {
            String today = getToday();
            File logFile = getLogFile(today);

            // The second argument opens the file in append mode, so each call adds to the day's
            // file instead of replacing it.
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(content);
                writer.write("\n");
            }
            // Cleanup runs after every successful write. It scans the whole directory each time,
            // so its cost grows with the number of files.
            cleanupOldLogs();
        } catch (IOException e) {
            Log.e("FileLogHandler", "写日志文件失败", e);
        }
    }

    private File getLogFile(String dateStr) {
        File file = new File(logDir, "sdk_log_" + dateStr + ".txt");

        // 检查大小，超出则创建新文件
        int index = 1;
        // A file is skipped only after it has already passed maxFileSize, so the file in use can
        // grow past the limit by the last record written. Example: if sdk_log_<day>.txt and
        // sdk_log_<day>_1.txt are both over the limit, the record goes to sdk_log_<day>_2.txt. The
        // index search is repeated on every write.
        while (file.exists() && file.length() > maxFileSize) {
            file = new File(logDir, "sdk_log_" + dateStr + "_" + index + ".txt");
            index++;
        }
        return file;
    }

    private void cleanupOldLogs() {
        File[] files = logDir.listFiles();
        if (files == null || files.length == 0) return;

        long now = System.currentTimeMillis();
        // The 24L literal makes the product a long; in int arithmetic it would overflow beyond
        // about 24 days. For 7 days the result is 604,800,000 ms.
        long maxAge = maxKeepDays * 24L * 60 * 60 * 1000;

        for (File file : files) {
            // Age is measured from the last-modified time, and every file in logDir is checked,
            // not only those matching sdk_log_*.
            if (now - file.lastModified() > maxAge) {
                file.delete();
            }
        }
    }

    private String getToday() {
        return dayFormatter.format(new Date());
    }

    private String levelToString(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                // Level values outside the Android constants are written as their number, for
                // example "9".
                return String.valueOf(level);
        }
    }
}
