/*
 * Manages the app's log files: start configures the Logger, uploads the global log file when
 * ServerConfig.logEnabled is set and enough time has passed since the last successful upload, and
 * deletes files older than logTtlDays on a background thread. The time of the last successful
 * upload is kept in SpUtils under log_global_last_upload_date and compared against
 * ServerConfig.logIntervalMillis.
 */
package io.selrerix.bike.manager;

import android.text.TextUtils;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.selrerix.bike.base.MyApplication;
import io.selrerix.bike.base.ServerConfig;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.Logger;
import io.selrerix.bike.utils.SpUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

import okhttp3.Call;

public class LogUploadManager {
    /**
     * Walks the tree depth-first with an explicit stack instead of recursion, collecting only
     * regular files; directories are pushed, never returned. A null parent yields null, not an
     * empty list.
     */
    public static ArrayList<File> listFilesRecursively(File parentPath) {
        if (parentPath != null) {
            ArrayList<File> result = new ArrayList<>();
            Stack<File> stack = new Stack<>();
            stack.clear();
            stack.push(parentPath);

            while (!stack.isEmpty()) {
                File[] files = stack.pop().listFiles();
                if (files == null) {
                    break;
                }

                for (File child : files) {
                    if (child.isDirectory()) {
                        stack.push(child);
                    } else {
                        result.add(child);
                    }
                }
            }

            return result;
        } else {
            return null;
        }
    }

    public static void start() {
        configureLogging();
        uploadGlobalLog();
        // Deletion runs on a new thread so start returns without waiting for the directory scan;
        // the upload itself is asynchronous through OkHttpUtils.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteExpiredLogs();
            }
        }).start();

    }


    /**
     * Per-file logging is on; console logging is off; global-file logging follows logEnabled, as
     * the upload callbacks set it again.
     */
    public static void configureLogging() {
        (new Logger.Config()).setLogSwitch(true)
                .setConsoleSwitch(false)
                .setBorderSwitch(false)
                .setGlobalFileSwitch(ServerConfig.getInstance().logEnabled).setFileSwitch(true)
                .setHeadSwitch(true)
                .setLogSwitch(true);
    }

    private static void deleteExpiredLogs() {
        String logDirPath = Logger.getLogDir();
        if (!TextUtils.isEmpty(logDirPath)) {
            File logDir = new File(logDirPath);
            for (File file : listFilesRecursively(logDir)) {
                if (file.exists()) {
                    Calendar calendar = Calendar.getInstance();
                    // The cutoff is now minus logTtlDays: with 7, a file last modified 8 days ago
                    // is deleted and one modified 6 days ago is kept.
                    calendar.add(Calendar.DAY_OF_YEAR, -ServerConfig.getInstance().logTtlDays);
                    if (new Date(file.lastModified()).before(calendar.getTime())) {
                        file.delete();
                    }
                }
            }
        }
    }

    private static void uploadGlobalLog() {
        if (ServerConfig.getInstance().logEnabled) {
            String logDirPath = Logger.getLogDir();

            if (TextUtils.isEmpty(logDirPath)) {
                return;
            }

            // The same pattern formats the saved date and parses it back, so the two must stay
            // identical; seconds are the finest unit compared.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final Calendar calendar = Calendar.getInstance();
            final String uploadDate = sf.format(calendar.getTime());

            long currentMillis = calendar.getTime().getTime();
            String lastDate = SpUtils.getString(MyApplication.getInstance(), "log_global_last_upload_date", "");
            long interval;

            try {
                // Without a saved date, interval is set to exactly the threshold, so the first
                // check always uploads.
                if (TextUtils.isEmpty(lastDate)) {
                    interval = ServerConfig.getInstance().logIntervalMillis;
                } else {
                    // Example: with logIntervalMillis of 86400000 (one day), a last upload at
                    // 10:00:00 yesterday and now 09:00:00 gives 82800000, so no upload happens
                    // until 10:00:00.
                    interval = currentMillis - sf.parse(lastDate).getTime();
                }

                if (interval >= ServerConfig.getInstance().logIntervalMillis) {
                    // The name is appended directly, so the log directory path must already end
                    // with a separator.
                    final File globalLog = new File(logDirPath + "global.txt");

                    // With no global log file nothing is sent and no date is saved, so the check
                    // repeats on the next start.
                    if (globalLog.exists()) {
                        // Multipart POST; account is empty when no user id is known, and the file
                        // goes in the myfile field.
                        OkHttpUtils.post()
                                .url("https://log-upload.example/upload")
                                .addParams("account", AccountManager.getUid() == null ? "" : AccountManager.getUid())
                                .addParams("action", "global")
                                .addParams("appkey", AppUtils.getSelrerixAppKey())
                                .addParams("source", "android")
                                .addFile("myfile", globalLog.getName(), globalLog)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Log.e("LogManager", "uploadLogFilesToServer --> " + e.toString());
                                        (new Logger.Config()).setGlobalFileSwitch(ServerConfig.getInstance().logEnabled);
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        onUploadSuccess(response, id);
                                    }

                                    public void onUploadSuccess(String response, int id) {
                                        // The date is saved only on success, so a failed upload is
                                        // tried again on the next start().
                                        if (ServerConfig.getInstance().deleteAfterUpload) {
                                            globalLog.delete();
                                        }

                                        (new Logger.Config()).setGlobalFileSwitch(ServerConfig.getInstance().logEnabled);
                                        // uploadDate is the time the check began, not when the
                                        // server answered, so the next interval is measured from
                                        // then.
                                        SpUtils.putString(MyApplication.getInstance(), "log_global_last_upload_date", uploadDate);
                                    }
                                });
                    }
                }
            } catch (ParseException e) {
            }
        }
    }
}
