package io.selrerix.bike.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Logger2 {

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM.dd_HH:mm:ss_SSS");
    private static ArrayList<String> logBuffer = new ArrayList<>();

    private static boolean debugEnabled = false;
    private static boolean fileLogEnabled = false;

    /**
     * Does nothing with TAG or msg, so calls produce no output.
     */
    public static void log(String TAG, String msg) {
    }

}
