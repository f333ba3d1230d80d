/*
 * Date feature holding the original text and format. The millisecond time and numeric value are
 * computed once in the constructor through TimeUtils. Calendar fields come from a lazy UTC parse
 * of the text that is cached after it succeeds. belongsTo compares the date's weekday, hour and
 * minute against event patterns. reset returns a placeholder whose NaN value counts as missing.
 */
package com.dorralin.fear.feature;

import com.dorralin.common.PythonCalendar;
import com.dorralin.common.VertexHelper;
import com.dorralin.common.time.CommonEvent;
import com.dorralin.common.time.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class DateFeature extends Feature {
    private final String timestamp;
    private final String format;
    private final long milliseconds;
    private final double value;
    private Calendar calendar;

    /**
     * Placeholder used by reset: milliseconds is 0 and value is NaN, so isMissingValue is true.
     */
    private DateFeature(String name) {
        super(name);
        this.timestamp = null;
        this.format = null;
        this.milliseconds = 0L;
        this.value = Double.NaN;
    }

    public DateFeature(String name, String timestamp, String format) {
        super(name);
        this.timestamp = timestamp;
        this.format = format;
        this.milliseconds = TimeUtils.toMilliseconds(timestamp, format);
        this.value = TimeUtils.toDorraLinUnits(milliseconds, format);
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    @Override
    public double getDoubleValue() {
        return value;
    }

    @Override
    public String getStringValue() {
        // The cast truncates toward zero, and since (long) NaN is 0 the placeholder gives "0".
        return String.format("%d", (long) getDoubleValue());
    }

    public String getOriginal() {
        return timestamp;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Returns true for an empty event list. The first event decides which fields are compared: any
     * negative field there is set to -1 in the date's own event as well, so that field matches.
     * Example: a first event of (2, -1, -1) matches any date whose getDayOfWeek() is 2, whatever
     * its hour and minute. The same mask is applied to every later event.
     */
    public boolean belongsTo(Iterable<CommonEvent> events) {
        int dayOfWeek = getDayOfWeek();
        int hourOfDay = getHourOfDay();
        int minuteOfHour = getMinute();

        Iterator<CommonEvent> eventIterator = events.iterator();
        if (!eventIterator.hasNext()) {
            return true;
        }
        CommonEvent firstEvent = eventIterator.next();
        CommonEvent currentDateEvent = new CommonEvent(
                firstEvent.getDayOfWeek() >= 0 ? dayOfWeek : -1,
                firstEvent.getHourOfDay() >= 0 ? hourOfDay : -1,
                firstEvent.getMinuteOfHour() >= 0 ? minuteOfHour : -1);
        if (currentDateEvent.equals(firstEvent)) {
            return true;
        }
        while(eventIterator.hasNext()) {
            if (currentDateEvent.equals(eventIterator.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a successful parse is cached. A ParseException is rethrown as a RuntimeException, and
     * the next call tries again.
     */
    private Calendar getCalendar() {
        if (calendar != null) {
            return calendar;
        }
        try {
            // The clone gives this feature its own Calendar for the setTime calls below.
            Calendar utc_en_us_cal = (Calendar) PythonCalendar.getInstance(VertexHelper.UTC_TIMEZONE).clone();
            SimpleDateFormat parser = VertexHelper.get_date_parser(utc_en_us_cal, format, timestamp);
            Date date_obj = null;
            date_obj = parser.parse(timestamp);

                        utc_en_us_cal.setTime(date_obj);

                        // SimpleDateFormat reads the S field as a plain millisecond count, so a
                        // long fraction adds far more than a second. The extra amount is found by
                        // reparsing with a trailing ".S" after the seconds removed. Example:
                        // ".1234567" gives a difference of 1234567 ms, which is taken off and
                        // replaced by 123.
                        if (format.contains("s.S")) {
                            String format_no_milisec = format.replaceAll("s[\\\\.]S$", "s");

                            SimpleDateFormat parser_no_millisec = VertexHelper.get_date_parser(utc_en_us_cal, format_no_milisec, timestamp);
                            Date date_obj_no_millisec = parser_no_millisec.parse(timestamp);

                            long milliseconds = date_obj.getTime() - date_obj_no_millisec.getTime();
                            if (milliseconds >= 1000) {
                                long time = date_obj.getTime();
                                time -= milliseconds;
                                // Read from the text, since the number drops leading zeros.
                                String first3char = timestamp.substring(timestamp.lastIndexOf('.') + 1).substring(0, 3);
                                // Needs at least three characters after the last '.', otherwise
                                // substring throws StringIndexOutOfBoundsException.
                                time += Integer.parseInt(first3char);
                                date_obj.setTime(time);


                                utc_en_us_cal.setTime(date_obj);
                            }
                        }

                        calendar = utc_en_us_cal;
                    } catch (ParseException e) {
                        throw new RuntimeException ( e);
                    }
                return calendar;
    }

    public int getYear(){
        Calendar calendar = getCalendar();
                return calendar.get ( calendar.YEAR );
    }

    public int getMonth(){
        Calendar calendar = getCalendar();
                // Calendar.MONTH is zero-based, so this returns 1 to 12.
                return calendar.get ( calendar.MONTH ) + 1;
    }

    public int getWeek(){
        Calendar calendar = getCalendar();
                int weekOfYear = ( int ) calendar.get ( calendar.WEEK_OF_YEAR );
                // A January date that Calendar puts in week 52 or 53 of the previous year is
                // reported as week 0.
                if ( weekOfYear >= 52 && calendar.get ( calendar.MONTH ) == calendar.JANUARY ){
                                    return 0;
                                                                }
                                                                                    return weekOfYear;
    }

    public int getDayOfMonth(){
        Calendar calendar = getCalendar();
                return calendar.get ( calendar.DAY_OF_MONTH );
    }

    public int getDayOfYear(){
        Calendar calendar = getCalendar();
                return calendar.get ( calendar.DAY_OF_YEAR );
    }

    public int getDayOfWeek(){
        Calendar calendar = getCalendar();

                        // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. This shifts
                        // it to Monday = 0 through Sunday = 6; for example Sunday gives (1 - 2 +
                        // 7) % 7 = 6.
                        return ( calendar.get ( calendar.DAY_OF_WEEK ) - 2 + 7 ) % 7;     }

    public int getHourOfDay(){
        Calendar calendar = getCalendar();
                return calendar.get ( calendar.HOUR_OF_DAY );
    }

    public int getMinute(){
        Calendar calendar = getCalendar();
                return calendar.get ( calendar.MINUTE );
    }

    public int getSecond(){
        Calendar calendar = getCalendar();
                return calendar.get ( calendar.SECOND );
    }

    public int getQuater(){
        // Zero-based quarter: months 1 to 3 give 0 and months 10 to 12 give 3.
        return (getMonth()-1)/3;
    }

    @Override
    public Type getValueType() {
        return Type.DATE;
    }

    @Override
    public Feature reset() {
        return new DateFeature(getName());
    }

    @Override
    public Feature rename(String name) {
        return new DateFeature(name, timestamp, format);
    }

    @Override
    public boolean isMissingValue() {
        // True for the reset placeholder, and for any date whose converted value came out NaN.
        return Double.isNaN(getDoubleValue());
    }

    @Override
    public String toString() {
        return "DATE: " + timestamp + ", " + format;
    }
}
