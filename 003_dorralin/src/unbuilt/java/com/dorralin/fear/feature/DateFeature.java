/*
 * Holds a timestamp string with its format and exposes it as epoch milliseconds, as a converted
 * number and as calendar fields. Milliseconds come from TimeUtils.toMilliseconds, while the
 * calendar fields come from a separate SimpleDateFormat parse in UTC; each result is computed on
 * first use and cached in its own field.
 */
package com.dorralin.fear.feature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFeature extends Feature {

    private final String timestamp;
    private final String format;
    /**
     * Guards milliseconds, since zero is a valid cached value and can't serve as the marker.
     */
    private boolean millisecondsComputed;

    private long milliseconds;
    /**
     * Null until getCalendar succeeds; a failed parse leaves it null, so the next call parses
     * again.
     */
    private Calendar calendar;

    public DateFeature(String name, String timestamp, String format) {
        super(name);
        this.timestamp = timestamp;
        this.format = format;
    }


    public long getMilliseconds() {
        if (millisecondsComputed) {
            return milliseconds;
        }

        milliseconds = com.dorralin.common.time.TimeUtils.toMilliseconds(timestamp, format);
        millisecondsComputed = true;
        return milliseconds;
    }

    @Override
    public double getDoubleValue() {
        return com.dorralin.common.time.TimeUtils.toDorraLinUnits(getMilliseconds(), format);
    }

    @Override
    public String getStringValue() {
        // Truncates the double toward zero before printing, so 12.9 prints as 12.
        return String.format("%d", (long) getDoubleValue());
    }

    public String getOriginal() {
        return timestamp;
    }

    public String getFormat() {
        return format;
    }

    private Calendar getCalendar() {

        if (calendar != null) {
            return calendar;
        }

        try {
            // setTime below acts on this clone, not on the instance getInstance returned.
            final Calendar utc_en_us_cal = (Calendar) com.dorralin.common.PythonCalendar
                    .getInstance(com.dorralin.common.VertexHelper.UTC_TIMEZONE).clone();

            SimpleDateFormat parser = com.dorralin.common.VertexHelper.get_date_parser(utc_en_us_cal, format, timestamp);
            Date date_obj = null;

            date_obj = parser.parse(timestamp);

            utc_en_us_cal.setTime(date_obj);

            // check if miliseconds matter
            if (format.contains("s.S")) {
                // The regex drops a trailing separator plus a single S after the seconds field;
                // the gap between the two parses is then the fraction as read in milliseconds.
                String format_no_milisec = format.replaceAll("s[\\\\.]S$", "s");
                SimpleDateFormat parser_no_millisec = com.dorralin.common.VertexHelper
                        .get_date_parser(utc_en_us_cal, format_no_milisec, timestamp);
                Date date_obj_no_millisec = parser_no_millisec.parse(timestamp);

                long milliseconds = date_obj.getTime() - date_obj_no_millisec.getTime();
                // SimpleDateFormat reads every S digit as a count of milliseconds, so a fraction
                // like .123456 gives 123456; this keeps only its first three digits: time - 123456
                // + 123.
                if (milliseconds >= 1000) {
                    long time = date_obj.getTime();
                    time -= milliseconds;
                    String first3char = ("" + milliseconds).substring(0, 3);
                    time += Integer.parseInt(first3char);
                    date_obj.setTime(time);
                    utc_en_us_cal.setTime(date_obj);
                }
            }

            calendar = utc_en_us_cal;

        } catch (ParseException e) {
            throw new RuntimeException(e);
        }


        return calendar;
    }

    public int getYear() {
        Calendar calendar = getCalendar();
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        Calendar calendar = getCalendar();
        // Calendar.MONTH counts January as 0, so one is added to give 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Days of January that still fall into the previous year's last week count as week 0.
     */
    public int getWeek() {
        Calendar calendar = getCalendar();
        int v = calendar.get(Calendar.WEEK_OF_YEAR);
        if (v >= 52 && calendar.get(Calendar.MONTH) == 0) {
            return 0;
        }
        return v;
    }

    public int getDayOfMonth() {
        Calendar calendar = getCalendar();
        return calendar.get(Calendar.DATE);
    }

    public int getDayOfYear() {
        Calendar calendar = getCalendar();
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Calendar counts from Sunday = 1; the result counts from Monday = 0.
     */
    public int getDayOfWeek() {
        Calendar calendar = getCalendar();
        // Example: Sunday gives (1 - 2 + 7) % 7 = 6 and Monday gives 0; the + 7 keeps the operand
        // non-negative.
        return ((calendar.get(Calendar.DAY_OF_WEEK) - 2 + 7) % 7);
    }

    public int getHourOfDay() {
        Calendar calendar = getCalendar();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }


    @Override
    public Feature.Type getValueType() {
        return Feature.Type.DATE;
    }
}
