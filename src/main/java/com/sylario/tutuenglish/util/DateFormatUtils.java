/*
 * Reformats a compact date string: dashes and colons are stripped, the digit count picks a parse
 * pattern, and the parsed date is formatted with the caller's pattern or a year-month-day default.
 * createDateFormat supplies formatters to DateUtils, falling back to a date-time pattern.
 */
package com.sylario.tutuenglish.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DateFormatUtils
 */

public class DateFormatUtils {

    /**
     * 时间格式化，默认格式为yyyy年MM月dd日
     *
     * @param sourceDate 源时间字符串
     * @param pattern    目标格式
     */
    public static String formatDateString(String sourceDate, String pattern) {
        if (sourceDate == null || "".equals(sourceDate)) {
            return "";
        }
        // A ParsePosition makes parse return null on failure instead of throwing, and the null
        // check below then returns the stripped string.
        ParsePosition pos = new ParsePosition(0);

        String result = sourceDate.replace("-", "").replace(":", "");
        if (result == null || "".equals(result.trim())) {
            return "";
        }
        try {
            // An all-zero value such as "0000-00-00" yields ""; non-digit text makes parseLong
            // throw, and the empty catch then returns the stripped string unchanged.
            if (Long.parseLong(result) == 0) {
                return "";
            }
            SimpleDateFormat df;
            // Length picks the parse pattern: "2020-01-05" becomes "20200105", eight digits, so
            // yyyyMMdd applies; any other length, like "1230", is returned as it is.
            switch (result.trim().length()) {
                case 6:
                    df = new SimpleDateFormat("yyyyMM");
                    break;
                case 8:
                    df = new SimpleDateFormat("yyyyMMdd");
                    break;
                case 10:
                    df = new SimpleDateFormat("yyyyMMddHH");
                    break;
                case 12:
                    df = new SimpleDateFormat("yyyyMMddHHmm");
                    break;
                case 14:
                    df = new SimpleDateFormat("yyyyMMddHHmmss");
                    break;
                default:
                    return result;
            }

            Date date = df.parse(result, pos);
            if (date == null) {
                return result;
            }
            SimpleDateFormat formatter;
            if (pattern == null || "".equals(pattern.trim())) {
                formatter = new SimpleDateFormat("yyyy年MM月dd日");
            } else {
                formatter = new SimpleDateFormat(pattern);
            }

            String dateString = formatter.format(date);
            result = dateString;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss.
     */
    protected static SimpleDateFormat createDateFormat(String pattern) {
        if (pattern == null || "".equals(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        return new SimpleDateFormat(pattern);
    }
}
