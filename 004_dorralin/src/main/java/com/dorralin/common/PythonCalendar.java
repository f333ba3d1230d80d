package com.dorralin.common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class help to get instance of Calendar in Python-compatible way.
 */
public class PythonCalendar extends GregorianCalendar {


    /**
     * One shared calendar per time zone, safe to look up from several threads. Callers share the
     * same instance, so they clone it before setting a date.
     */
    private static final Map<TimeZone, Calendar> pythonCalendars = new ConcurrentHashMap<>();

    public static Calendar getInstance(TimeZone tz) {
        Calendar cal = pythonCalendars.get(tz);
        if (cal == null ) {
            cal = Calendar.getInstance(tz, Locale.US);
            // Monday through Sunday week settings match Python's week rules, not the default rules
            // of the US locale.
            cal.setMinimalDaysInFirstWeek(7);   // first week of the year must be a full week
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
            ((GregorianCalendar)cal).setGregorianChange(new Date(Long.MIN_VALUE));  // set ProlepticGregorianCalendar
            // Clearing the fields means the cached instance starts with no date set.
            cal.clear();
            pythonCalendars.put(tz, cal);
        }
        return  cal;
    }
}
