/*
 * Converts one string column of an input row into a number or a string, according to a conversion
 * kind read from a parameter stream. readParameters must run first: it sets the source and target
 * column indexes, the kind, a format string and a destination. process then reads only the string
 * at in_idx and dispatches on the kind. Even kinds are written as doubles into out_d and odd kinds
 * as a string into out_s, both at out_idx. The converters handle percentages, currency amounts in
 * several separator styles, booleans and plain numbers, feet-and-inch lengths and dates, and they
 * return NaN instead of throwing on most bad input.
 */
package com.dorralin.common.preprocessing;

import com.dorralin.common.AbstractDRTask;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.PythonCalendar;
import com.dorralin.common.VertexHelper;
import com.dorralin.drmatrix.DoubleArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataConversion extends AbstractDRTask {
    private int in_idx, out_idx;
    
    /**
     * Matches date formats made only of hour, minute and second letters with an optional " a"
     * AM/PM suffix, such as "HH:mm:ss" or "hh:mm a"; convert_date counts such times from
     * 1900-01-01 instead of 1970-01-01.
     */
    public static final Pattern TIME_ONLY_PATTERN = Pattern.compile("^[Hhm:]+[ms:]s?( a)?$");

    /**
     * Kinds come in pairs: each even value yields a double, and the odd value after it yields the
     * same conversion as a string.
     */
    static final short CONVERT_PERCENTAGE = 0;  // e.g. '2.5%'
    static final short CONVERT_PERCENTAGE_STRING = 1;
    static final short CONVERT_CURRENCY = 2; // e.g. '$2345678.900000', '2345678.900000EUR'
    static final short CONVERT_CURRENCY_STRING = 3;
    static final short CONVERT_CURRENCY_NO_CENTS = 4; // e.g. '$2,345,678'
    static final short CONVERT_CURRENCY_NO_CENTS_STRING = 5;
    static final short CONVERT_CURRENCY_CENTS_PERIOD = 6; // e.g. '$2,345,678.90'
    static final short CONVERT_CURRENCY_CENTS_PERIOD_STRING = 7;
    static final short CONVERT_CURRENCY_CENTS_COMMA = 8; // e.g. '$2.345.678,90'
    static final short CONVERT_CURRENCY_CENTS_COMMA_STRING = 9;
    static final short CONVERT_NONSTANDARD_NA = 10; // e.g. 'true', 'false', '0.5'
    static final short CONVERT_NONSTANDARD_NA_STRING = 11;
    static final short CONVERT_LENGTH = 12; // e.g. '2'00"', '2.5"'
    static final short CONVERT_LENGTH_STRING = 13;
    static final short CONVERT_DATE = 14; // e.g. '2013/13/12'
    static final short CONVERT_DATE_STRING = 15;

    /**
     * One of the CONVERT_ constants; a value outside them makes process write nothing.
     */
    private short id;
    /**
     * Passed to every converter: the percentage, plain currency and length converters ignore it,
     * the separator-style currency converters use it as a regex to strip, and convert_date uses it
     * as a date pattern.
     */
    private String fmt;

    private DataConvertor.Destination destination;

    /**
     * After the version check, fields are read in a fixed order: input index, output index, kind,
     * format, then the destination name. A name that matches no Destination becomes
     * NON_IMPLEMENTED.
     */
    @Override
    public void readParameters(DRDataInputStream dis) throws Exception {
        validatedSerialVersionUID(1, dis);
        in_idx = dis.readInt();
        out_idx = dis.readInt();
        id = dis.readShort();
        fmt = dis.readString();

        destination = DataConvertor.Destination.fromString(dis.readString());
    }

    public int getInIdx() {
        return in_idx;
    }

    public int getOutIdx() {
        return out_idx;
    }

    public short getId() {
        return id;
    }

    public String getFmt() {
        return fmt;
    }

    public DataConvertor.Destination getDestination() {
        return destination;
    }

    /**
     * Only in_s[in_idx] is read and in_d is never used; for example, kind CONVERT_CURRENCY with
     * "$1,200" stores 1200.0 in out_d at out_idx.
     */
    public void process(DoubleArray in_d, String[] in_s, DoubleArray out_d, String[] out_s) {
        switch (id) {
            case CONVERT_PERCENTAGE:
                out_d.set(out_idx, convert_percentage(in_s[in_idx], fmt));
                break;
            case CONVERT_PERCENTAGE_STRING:
                out_s[out_idx] = convert_percentage_string(in_s[in_idx], fmt);
                break;
            case CONVERT_CURRENCY:
                out_d.set(out_idx, convert_currency(in_s[in_idx], fmt));
                break;
            case CONVERT_CURRENCY_STRING:
                out_s[out_idx] = convert_currency_string(in_s[in_idx], fmt);
                break;
            case CONVERT_CURRENCY_NO_CENTS:
                out_d.set(out_idx, convert_currency_no_cents(in_s[in_idx], fmt));
                break;
            case CONVERT_CURRENCY_NO_CENTS_STRING:
                out_s[out_idx] = convert_currency_no_cents_string(in_s[in_idx], fmt);
                break;
            case CONVERT_CURRENCY_CENTS_PERIOD:
                out_d.set(out_idx, convert_currency_cents_period(in_s[in_idx], fmt));
                break;
            case CONVERT_CURRENCY_CENTS_PERIOD_STRING:
                out_s[out_idx] = convert_currency_cents_period_string(in_s[in_idx], fmt);
                break;
            case CONVERT_CURRENCY_CENTS_COMMA:
                out_d.set(out_idx, convert_currency_cents_comma(in_s[in_idx], fmt));
                break;
            case CONVERT_CURRENCY_CENTS_COMMA_STRING:
                out_s[out_idx] = convert_currency_cents_comma_string(in_s[in_idx], fmt);
                break;
            case CONVERT_NONSTANDARD_NA:
                out_d.set(out_idx, convert_nonstandard_na(in_s[in_idx], fmt));
                break;
            case CONVERT_NONSTANDARD_NA_STRING:
                out_s[out_idx] = convert_nonstandard_na_string(in_s[in_idx], fmt);
                break;
            case CONVERT_LENGTH:
                out_d.set(out_idx, convert_length(in_s[in_idx], fmt));
                break;
            case CONVERT_LENGTH_STRING:
                out_s[out_idx] = convert_length_string(in_s[in_idx], fmt);
                break;
            case CONVERT_DATE:
                out_d.set(out_idx, convert_date(in_s[in_idx], fmt));
                break;
            case CONVERT_DATE_STRING:
                out_s[out_idx] = convert_date_string(in_s[in_idx], fmt);
                break;
        }
    }

    /**
     * Strips every '%' and parses the rest, so "2.5%" gives 2.5, not 0.025; null or unparsable
     * input gives NaN.
     */
    public double convert_percentage(String x, String fmt) {
        try {
            return Double.parseDouble(x.replace("%", "").intern());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public String convert_percentage_string(String x, String fmt) {
        return String.valueOf(convert_percentage(x, fmt));
    }

    // Currency symbols (backslash, $, pound, euro, yen and their full-width forms) or the EUR code.
    public static final Pattern CURRENCY_PATTERN = Pattern
            .compile("[\\\\$\\u00A3\\uFFE1\\u20AC\\u00A5\\uFFE5]|(EUR)");

    /**
     * Removes all currency symbols and the EUR code, then every comma, so "$2,345,678.90" and
     * "2345678.900000EUR" both give 2345678.9; fmt is ignored.
     */
    public double convert_currency(String x, String fmt) {
        try {
            Matcher m = CURRENCY_PATTERN.matcher(x);
            return Double.parseDouble(m.replaceAll("").replace(",", "").intern());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public String convert_currency_string(String x, String fmt) {
        return String.valueOf(convert_currency(x, fmt));
    }

    public double convert_currency_no_cents(String x, String fmt) {
        // Called outside the try block, so anything it throws reaches the caller instead of
        // becoming NaN; the same holds in the two converters below.
        VertexHelper.validateCurrency(x);

        try {
            // fmt is a regular expression and only its first match is removed; an invalid pattern
            // throws and ends in NaN through the catch.
            String s = x.replaceFirst(fmt, "").intern();
            s = s.replace(" ", "").intern(); // separation between thousands is space
            s = s.replace(",", "").intern(); // separation between thousands is comma
            s = s.replace(".", "").intern(); // separation between thousands is point
            // With fmt "\\$", both "$2,345,678" and "$2.345.678" reach this line as "2345678".
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public String convert_currency_no_cents_string(String x, String fmt) {
        return String.valueOf(convert_currency_no_cents(x, fmt));
    }

    public double convert_currency_cents_period(String x, String fmt) {
        VertexHelper.validateCurrency(x);
        try {
            // The period survives as the decimal point, so "$2,345,678.90" with fmt "\\$" becomes
            // "2345678.90" and parses to 2345678.9.
            String s = x.replaceFirst(fmt, "").intern();

            s = s.replace(" ", "").intern(); // separation between thousands is space
            // decimal separator is period

            s = s.replace(",", "").intern(); // otherwise separation between
                                             // thousands is comma

            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public String convert_currency_cents_period_string(String x, String fmt) {
        return String.valueOf(convert_currency_cents_period(x, fmt));
    }

    public double convert_currency_cents_comma(String x, String fmt) {
        VertexHelper.validateCurrency(x);

        try {
            String s = x.replaceFirst(fmt, "").intern();
            s = s.replace(" ", "").intern(); // separation between thousands is space
            // Periods must go before commas turn into periods, or the decimal point would be
            // deleted too: "$2.345.678,90" becomes "2345678,90", then "2345678.90".
            s = s.replace(".", "").intern(); // separation between thousands is point
            s = s.replace(",", ".").intern(); // decimal separator — comma
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public String convert_currency_cents_comma_string(String x, String fmt) {
        return String.valueOf(convert_currency_cents_comma(x, fmt));
    }

    public double convert_nonstandard_na(String s, String fmt) {
        try {

            // Boolean.parseBoolean accepts "true" in any case and returns false for null, so a
            // null input reaches equalsIgnoreCase, throws, and gives NaN.
            if (Boolean.parseBoolean(s))
                return 1d;
            else if (s.equalsIgnoreCase("false"))
                return 0d;
            // Text such as "0.5" parses as is, while "Infinity" and "-Infinity" become NaN, so the
            // result is always finite or NaN.
            double d = Double.parseDouble(s);
            return (Double.isInfinite(d)) ? Double.NaN : d;
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public String convert_nonstandard_na_string(String x, String fmt) {
        double d = convert_nonstandard_na(x, fmt);

        // Missing values are written as the literal "nan"; otherwise Java's double text is used,
        // e.g. "1.0" for "true".
        if (Double.isNaN(d))
            return "nan";
        else
            return String.valueOf(d);
    }

    /**
     * Returns inches. 5'6" splits on the apostrophe into 5 feet and 6 inches, 12 * 5 + 6 = 66; 3'
     * gives 36; 2.5" gives 2.5. Unparsable parts give NaN.
     */
    public double convert_length(String x, String dummy) {
        try {
            if (x.contains("\"") && x.contains("'")) {
                // e.g. 2'00".
                String[] sp = x.split("'");
                String sp1 = sp[1].replace("\"", "");
                double feet = Double.parseDouble(sp[0]);
                double inches = Double.parseDouble(sp1);
                if (Double.isNaN(feet) || Double.isNaN(inches)) {
                    return Double.NaN;
                } else {
                    return 12d * (feet) + inches;
                }
            } else if (x.contains("'")) {
                // Feet only, convert to inches
                double feet = Double.parseDouble(x.replace("'", "").intern());
                if (Double.isNaN(feet)) {
                    return feet;
                } else {
                    return feet * 12d;
                }
            } else {
                // Here, we assume units auto-converted to inches, so let's drop units.
                double inches = Double.parseDouble(x.replace("\"", "").intern());
                if (Double.isNaN(inches)) {
                    return inches;
                } else {
                    return inches;
                }
            }
        } catch (Exception e) {
            return Double.NaN;
        }

    }

    public String convert_length_string(String x, String fmt) {
        return String.valueOf(convert_length(x, fmt));
    }

    /**
     * The unit of the result depends on fmt. Time-only formats and formats with a minute field
     * give seconds, date-only formats give a day ordinal, and formats with an 'S' field give
     * milliseconds. Any exception gives NaN.
     */
    public static double convert_date(String x, String fmt) {
        try {
            long m;
            if (fmt.contains("S")) {
                // Normalize the digits after the last '.' to exactly three (padded with
                // zeros or truncated) so they parse as milliseconds.
                char[] dateChars = x.toCharArray();
                int startMilleseconds = -1;
                int endMileseconds = -1;

                // Scanning starts at the last period, so only the final fractional part is
                // rewritten: "10:00:00.5Z" becomes "10:00:00.500Z" and "10:00:00.123456" becomes
                // "10:00:00.123".
                int charIndex = x.lastIndexOf('.');

                charIndex = charIndex >= 0 ? charIndex : 0;

                for (; charIndex < dateChars.length; charIndex++) {
                    char currentChar = dateChars[charIndex];

                    if (currentChar != '.' && startMilleseconds < 0) {
                        continue;
                    }

                    // The first period marks where the digits start; the next non-digit ends them,
                    // and if none is found the end stays at the string length.
                    if (currentChar == '.' && startMilleseconds < 0) {
                        startMilleseconds = charIndex + 1;
                    } else if (!Character.isDigit(currentChar)) {
                        endMileseconds = charIndex;
                        break;
                    }
                }

                if (endMileseconds < 0) {
                    endMileseconds = dateChars.length;
                }

                int length = endMileseconds - startMilleseconds;
                char[] msDigits = new char[3];

                for (int digitIndex = 0; digitIndex < 3; digitIndex++) {
                    char value = '0';

                    if (digitIndex < length) {
                        value = dateChars[startMilleseconds + digitIndex];
                    }

                    msDigits[digitIndex] = value;
                }

                x = x.substring(0, startMilleseconds) + new String(msDigits)
                        + x.substring(endMileseconds, dateChars.length);
            }

            Calendar utc_en_us_cal = (Calendar) PythonCalendar.getInstance(VertexHelper.UTC_TIMEZONE).clone();
            SimpleDateFormat parser = VertexHelper.get_date_parser(utc_en_us_cal, fmt, x);
            Date d = parser.parse(x);

            // The parsed instant's offset from 1970-01-01 00:00:00 in this calendar is added to
            // 1900-01-01 00:00:00 and rounded to seconds. If "10:30:00" parses to 1970-01-01
            // 10:30:00, the offset is 37,800,000 ms and the result is the seconds value of
            // 1900-01-01 10:30:00.
            if (TIME_ONLY_PATTERN.matcher(fmt).find()) {
                utc_en_us_cal.set(1900, 0, 1, 0, 0, 0);
                long base = utc_en_us_cal.getTimeInMillis();
                utc_en_us_cal.set(1970, 0, 1, 0, 0, 0);
                long base2 = utc_en_us_cal.getTimeInMillis();
                long diff = d.getTime() - base2;
                base = base + diff;
                return Math.round(base * 0.001d);
            }

            utc_en_us_cal.setTime(d);
            m = utc_en_us_cal.getTimeInMillis();

            // Only a lowercase 'm' (minutes) selects seconds here; the month letter 'M' does not.
            // So "yyyy-MM-dd HH:mm" gives seconds and "yyyy-MM-dd" gives a day number.
            if (!fmt.contains("S")) {
                if (fmt.contains("m")) {
                    return Math.round(m * 0.001d);
                } else {
                    // Convert to a Gregorian day ordinal, where day 1 is 0001-01-01.
                    return Math.round((m - -62135596800000L) * 1.1574074074074074e-08)
                            + 1;
                }
            } else {
                // Milliseconds since the Unix epoch.
                return m;

            }
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public String convert_date_string(String x, String fmt) {
        double d = convert_date(x, fmt);
        // The double is cast to long and printed without a fraction, e.g. 1357084800.0 becomes
        // "1357084800".
        return String.format("%d", (long) d);
    }
}
