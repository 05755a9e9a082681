package com.pelvalix.weather.forecast.custom;

/**
 * One day of the daily chart. Temperatures are whole degrees; fullSpan is the chart's whole
 * temperature range, tempSpan this day's max minus min, highestTemp the highest max of all days,
 * and chartHeight the height in pixels of the day's chart column.
 */
public class DailyForecast {
    public int tempMin;
    public int tempMax;
    public int fullSpan;
    public int tempSpan;
    public int highestTemp;
    public int chartHeight;
}
