package com.dorralin.common.time;

/**
 * Turns the numbers that DataConversion.convert_date gives back into epoch milliseconds.
 */
public class TimeUtils {
    /**
     * Milliseconds from 0001-01-01 to 1970-01-01, the offset convert_date uses.
     */
    private static final long DAY_ONE_MILLISECONDS = -62135596800000L;
    private static final long DAY_MILLISECONDS = 86400000L;

    /**
     * A format with S gave milliseconds, one with m seconds, and any other a day ordinal where day
     * 1 is 0001-01-01.
     */
    public static long toMilliseconds(long value, String format) {
        // S is tested before m, so a format holding both is read as milliseconds.
        if (format.contains("S")) {
            return value;
        }
        if (format.contains("m")) {
            return value * 1000L;
        }
        // Ordinal 1 gives DAY_ONE_MILLISECONDS, and ordinal 719163 gives 0, which is 1970-01-01.
        return DAY_ONE_MILLISECONDS + (value - 1) * DAY_MILLISECONDS;
    }
}
