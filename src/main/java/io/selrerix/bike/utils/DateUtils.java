/*
 * Converts second- and millisecond-based timestamps into display strings, using shared
 * SimpleDateFormat instances in the device's default time zone. The string overloads take seconds
 * and append "000" before parsing, while formatDateTime takes milliseconds directly.
 */
package io.selrerix.bike.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	
	//格式化对象
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat shortdateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
	private static final SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    // 将时间戳转为字符串
    public final static SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("MM月dd号 HH:mm");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 时间戳转为 时分秒
     * @param time 秒
     */
    public static String formatTime(long time) {
        // Scales seconds to milliseconds and shifts the result back by the default zone's raw
        // offset before formatting. When daylight saving does not apply, 3661 becomes 01:01:01 in
        // any zone.
        return timeFormat.format(time*1000 - TimeZone.getDefault().getRawOffset());
    }

    /**
     * 秒级时间戳转为 yyyy-MM-dd HH:mm，为空时返回 "0"
     */
    public static String formatTimestamp(String timestamp) {
        if(TextUtils.isEmpty(timestamp)){
            return "0";
        }
        Date date=new Date();
        // Appending "000" multiplies by 1000 as text, so "1500000000" becomes 1500000000000 ms.
        // Non-numeric input throws NumberFormatException.
        date.setTime(Long.parseLong(timestamp+"000"));
        return dateTimeFormat.format(date);
    }

    /**
     * Does the same seconds conversion with a caller-supplied format. Empty or null input yields a
     * fixed placeholder text instead of "0".
     */
    public static String formatTimestamp(String timestamp, SimpleDateFormat dateFormat){
        if(TextUtils.isEmpty(timestamp)){
            return "暂无记录";
        }
        Date date=new Date();
        date.setTime(Long.parseLong(timestamp+"000"));
        return dateFormat.format(date);
    }

    public static String formatDateTime(String timeStamp){
        // Expects milliseconds, unlike formatTimestamp. Long.valueOf throws on null or non-numeric
        // input.
        return dateTimeFormat.format(Long.valueOf(timeStamp));
    }

}
