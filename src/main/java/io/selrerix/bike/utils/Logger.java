/*
 * Central logging with static switches: every public method funnels into the synchronized print,
 * which builds the line once and writes it to each enabled sink. The switches are changed through
 * Logger.Config. By default only the master switch and the head are on, so nothing is emitted
 * until console or file output is switched on.
 */
package io.selrerix.bike.utils;

import android.util.Log;

import io.selrerix.bike.base.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each line goes to android.util.Log when the console switch is on, to the day's file
 * (yyyy-MM-dd.txt) when the file switch is on, and to global.txt when the global-file switch is
 * on. The files sit in getLogDir(); LogUploadManager uploads global.txt and deletes expired files.
 */
public class Logger {

    /**
     * SimpleDateFormat is not thread-safe; both formatters are used only inside the synchronized
     * print.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM.dd_HH:mm:ss_SSS");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final String BORDER = "--------------------------------------------------";

    private static boolean logEnabled = true;
    private static boolean consoleEnabled = false;
    private static boolean borderEnabled = false;
    private static boolean globalFileEnabled = false;
    private static boolean fileLogEnabled = false;
    private static boolean headEnabled = true;

    /**
     * Ends with a separator, so file names can be appended directly.
     */
    public static String getLogDir() {
        return Constants.logDirectory;
    }

    public static void debug(String TAG, String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void info(String TAG, String msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void error(String TAG, String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void log(String msg) {
        print(Log.DEBUG, "Logger", msg);
    }

    public static void log(String TAG, String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    /**
     * Synchronized so lines from several threads do not interleave within a file and the shared
     * formatters serve one thread at a time.
     */
    private static synchronized void print(int level, String TAG, String msg) {
        if (!logEnabled) {
            return;
        }
        if (consoleEnabled) {
            Log.println(level, TAG, msg);
        }
        // Text is built only when a file sink is on; the console gets the bare message, with no
        // head or border.
        if (fileLogEnabled || globalFileEnabled) {
            // One Date serves both the head time and the day file name, so a line logged across
            // midnight goes to the file of the day its head shows.
            Date now = new Date();
            StringBuilder text = new StringBuilder();
            if (borderEnabled) {
                text.append(BORDER).append('\n');
            }
            // The level letter is picked from VDIWEA at level minus Log.VERBOSE (2): DEBUG 3 gives
            // index 1, 'D', and ERROR 6 gives index 4, 'E'.
            if (headEnabled) {
                // e.g. "05.31_09:15:02_123 D/BLEService: "
                text.append(timeFormat.format(now)).append(' ').append("VDIWEA".charAt(level - Log.VERBOSE))
                        .append('/').append(TAG).append(": ");
            }
            text.append(msg).append('\n');
            if (borderEnabled) {
                text.append(BORDER).append('\n');
            }
            if (fileLogEnabled) {
                // Named by the day, so a new file begins at each change of day.
                append(dayFormat.format(now) + ".txt", text);
            }
            if (globalFileEnabled) {
                append("global.txt", text);
            }
        }
    }

    /**
     * Opens the file in append mode for each line and closes it at once; on a write failure the
     * error goes only to android Log and that line is lost for that file.
     */
    private static void append(String fileName, CharSequence text) {
        File dir = new File(getLogDir());
        // Creates the directory on first use; the result is not checked, so a missing directory
        // shows up as the IOException below.
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, fileName), true)) {
            writer.append(text);
        } catch (IOException e) {
            Log.e("Logger", "write " + fileName + " failed: " + e);
        }
    }

    /**
     * Each setter changes the shared switch at once and returns this for chaining.
     */
    public static class Config {
        public Config setLogSwitch(boolean on) {
            // Off stops every sink, whatever the other switches say.
            logEnabled = on;
            return this;
        }

        public Config setConsoleSwitch(boolean on) {
            consoleEnabled = on;
            return this;
        }

        public Config setBorderSwitch(boolean on) {
            borderEnabled = on;
            return this;
        }

        public Config setGlobalFileSwitch(boolean on) {
            globalFileEnabled = on;
            return this;
        }

        public Config setFileSwitch(boolean on) {
            fileLogEnabled = on;
            return this;
        }

        public Config setHeadSwitch(boolean on) {
            // Off drops the time, level and tag from file lines, leaving the bare message.
            headEnabled = on;
            return this;
        }
    }
}
