package io.selrerix.bike.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /**
     * Rounds a decimal number given as text to two places, e.g. "1.5" gives "1.50" and "2.345"
     * gives "2.35".
     */
    public static String formatNumber(String number) {
        return new BigDecimal(number).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
