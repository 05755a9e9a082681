package com.pelvalix.weather.forecast.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Formats times as seen at a place whose clock is offsetHours from UTC.
 */
public class DateFormatter {

    /**
     * The current time there, e.g. format(7, "HH:mm").
     */
    public static String format(int offsetHours, String pattern) {
        return format(System.currentTimeMillis(), offsetHours, pattern);
    }

    public static String format(long timeMillis, int offsetHours, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        dateFormat.setTimeZone(new SimpleTimeZone(offsetHours * 3600000, ""));
        return dateFormat.format(new Date(timeMillis));
    }
}
