/*
 * App-wide constants: the expected lock device name and how many leading characters of an
 * advertised name are compared, a fixed Bluetooth address, the log file location on external
 * storage, and web page URLs. The Bluetooth values are not final, so other code may reassign them
 * at runtime.
 */
package io.selrerix.bike.base;

import android.os.Environment;

import java.io.File;

public class Constants {
    public static String bleMacAddress = "5C:F8:21:DF:86:37";
    public static String bleDeviceName = "SelrerixLockBLE";
    /**
     * Scanners cut advertised names to this many characters before comparing them with the target
     * name.
     */
    public static int bleNameLength = 13;

    /**
     * Built when the class loads; both the directory and the file name start with a dot.
     */
    public static final String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".msg" + File.separator;
    public static final String logFile = logDirectory + ".msg";

    public interface UrlConstants {
        String inviteUrl = String.format("http://web.bikes.example/%s/invite?code=", "partner");
        String termsUrl = String.format("http://web.bikes.example/%s/article/by_tag/%s", "partner", "terms");
        String aboutUrl = String.format("http://web.bikes.example/%s/article/by_tag/%s", "partner", "about");
    }
}
