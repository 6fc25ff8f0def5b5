/*
 * Formats a Date as text with a SimpleDateFormat pattern, such as "yyyyMMdd", in the device's
 * default locale.
 */
package com.solvetia.ai.iplay.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
