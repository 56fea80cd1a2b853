/*
 * Parses, shifts and formats dates with formatters from DateFormatUtils.createDateFormat, so a
 * null or empty pattern means yyyy-MM-dd HH:mm:ss. offsetDateString reads its source with
 * parseDate, and offsetDate moves the date by whole days. When no date is given, getCalendar falls
 * back to the current time through parseCurrentDate.
 */
package com.sylario.tutuenglish.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * DateUtils
 */

public class DateUtils {
    /**
     * An empty sourceTime uses now; a source that parseDate cannot read gives null, which
     * getCalendar replaces with the current date.
     */
    public static String offsetDateString(int day, String sourceTime, String pattern) {
        Date currentDate = new Date();
        if (sourceTime != null && !"".equals(sourceTime)) {
            currentDate = parseDate(sourceTime, pattern);
        }

        return offsetDate(day, currentDate, pattern);
    }

    public static String offsetDate(int day, Date currentDate, String pattern) {
        Calendar calendar = getCalendar(currentDate, pattern);

        SimpleDateFormat sdf = DateFormatUtils.createDateFormat(pattern);
        // A negative day moves backwards, and Calendar rolls over month and year boundaries, e.g.
        // 2020-01-31 plus 1 gives 2020-02-01.
        calendar.add(Calendar.DATE, day);
        return sdf.format(calendar.getTime());
    }

    public static Calendar getCalendar(Date currentDate, String pattern) {
        if (currentDate == null) {
            currentDate = parseCurrentDate(pattern);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        return calendar;
    }

    /**
     * Formatting now and parsing it back truncates to the pattern's precision: with yyyy-MM-dd the
     * result is midnight today. Returns null if the round trip fails to parse.
     */
    public static Date parseCurrentDate(String pattern) {
        SimpleDateFormat sdf = DateFormatUtils.createDateFormat(pattern);

        String date = formatCurrentDate(pattern);
        Date temp;
        try {
            temp = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            temp = null;
        }
        return temp;
    }

    public static String getCurrentDateTime() {
        return formatCurrentDate("yyyy-MM-dd HH:mm:ss");
    }

    public static String formatCurrentDate(String pattern) {
        SimpleDateFormat sdf = DateFormatUtils.createDateFormat(pattern);
        return sdf.format(new Date());
    }

    /**
     * source is read as epoch milliseconds; non-numeric text throws NumberFormatException to the
     * caller.
     */
    public static String formatTimestamp(String source, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        long timestamp = new Long(source);
        return sdf.format(new Date(timestamp));
    }

    public static Date parseDate(String sourceTime, String pattern) {
        Date returnDate = null;
        if (sourceTime != null && !"".equals(sourceTime)) {
            SimpleDateFormat df = DateFormatUtils.createDateFormat(pattern);

            try {
                // Tries sourceTime as given, then rewrites compact digit strings into pattern, so
                // inputs like "yyyyMMdd" digits can be parsed with it. Any failure leaves the result null.
                returnDate = df.parse(sourceTime, new ParsePosition(0));
                if (returnDate == null) {
                    // For example, "20200105" with the default pattern becomes "2020-01-05
                    // 00:00:00", which df can then parse.
                    sourceTime = DateFormatUtils.formatDateString(sourceTime, df.toPattern());
                    returnDate = df.parse(sourceTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnDate;
    }

}
