/*
 * Prepares one raw row for the rest of the graph. execute first replaces every string found in the
 * NA token table with "" in place, so the caller's in.s is changed. It then runs three stages in
 * fixed order, each configured at construction from its own resource. Data conversions turn
 * percentage and date strings into numbers. Feature transformations pull one calendar part out of
 * a date string as a number or a string. FeatureHandler runs last. The first two stages read in.s
 * and write to out at indexes stored in the resources. Parse failures there give NaN or a
 * configured replacement rather than an exception.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.drmatrix.DoubleArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
class DP extends BaseVertex {

    boolean sparse_in = false;
    boolean sparse_out = false;

    private final static String[] naValues = {"null", "na", "n/a","#N/A","N/A","?", ".", "Inf", "INF", "inf", "-inf", "-Inf", "-INF",
            "-1.#IND", "1.#QNAN", "1.#IND", "-1.#QNAN", "#N/A N/A",
            "NA", "#NA", "NULL", "NaN", "nan", " ", "None"};

    /**
     * The instance initializer of this anonymous subclass stores each token with value 1; execute
     * only checks for a non-null lookup result.
     */
    private final StrIntHashMap naMap = new StrIntHashMap() {
        {
            for (int i = 0; i < naValues.length; ++i)
                put(naValues[i], 1);
        }
    };

    /**
     * Removes every "%" before parsing, so "12.5%" gives 12.5, not 0.125; a null or unparsable x
     * gives NaN because the catch covers all exceptions. arg is not read.
     */
    private double convert_percentage(String x, String arg) {
        try {
            return Double.parseDouble(x.replace("%", "").intern());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * A NaN result becomes the string "NaN".
     */
    private String convert_percentage_string(String x, String arg) {
        return String.valueOf(convert_percentage(x, arg));
    }

    /**
     * Matches formats made only of hour, minute and second letters and colons, optionally ending
     * in " a", such as "HH:mm:ss", "HH:mm" or "hh:mm a"; any year, month or day letter makes it
     * fail.
     */
    private static final Pattern TIME_ONLY_PATTERN = Pattern.compile("^[Hhm:]+[ms:]s?( a)?$");

    private double convert_date(String x, String arg) {
        long m;
        try {
            // When the format has 'S', the digits after the first '.' are forced to exactly three,
            // padding with '0' or cutting off the rest: "12:30:45.5" becomes "12:30:45.500" and
            // "45.123456Z" becomes "45.123Z". With no '.' in x, startMileseconds stays -1,
            // substring throws, and the catch returns NaN.
            if (arg.contains("S")) {
                char[] dateChars = x.toCharArray();
                int startMileseconds = -1;
                int endMileseconds = -1;
                for (int charIndex = 0; charIndex < dateChars.length; charIndex++) {
                    char currentChar = dateChars[charIndex];
                    if (currentChar == '.' || startMileseconds >= 0) {
                        if (currentChar == '.' && startMileseconds < 0) {
                            startMileseconds = charIndex + 1;
                        } else {
                            if (!Character.isDigit(currentChar)) {
                                endMileseconds = charIndex;
                                break;
                            }
                        }
                    }
                }
                if (endMileseconds < 0) {
                    endMileseconds = dateChars.length;
                }
                int length = endMileseconds - startMileseconds;
                char[] msDigits = new char[3];
                for (int digitIndex = 0; digitIndex < 3; digitIndex++) {
                    char value = '0';
                    if (digitIndex < length) {
                        value = dateChars[startMileseconds + digitIndex];
                    }
                    msDigits[digitIndex] = value;
                }
                x = x.substring(0, startMileseconds) + new String(msDigits) + x.substring(endMileseconds, dateChars.length);
            }
            // The set and setTime calls below change only this clone.
            Calendar utc_en_us_cal = (Calendar)PythonCalendar.getInstance(UTC_TIMEZONE).clone();
            SimpleDateFormat parser = get_date_parser(utc_en_us_cal, arg, x);
            Date d = parser.parse(x);
            // For a time-only format the parsed instant's offset from 1970-01-01 00:00 on the
            // calendar is moved onto 1900-01-01 00:00 and returned in seconds, so "01:00" gives
            // the 1900 base plus 3600. Both set calls leave the millisecond field as it was, and
            // it cancels in the difference.
            if (TIME_ONLY_PATTERN.matcher(arg).find()) {
                utc_en_us_cal.set(1900, 0, 1, 0, 0, 0);
                long base = utc_en_us_cal.getTimeInMillis();
                utc_en_us_cal.set(1970, 0, 1, 0, 0, 0);
                long base2 = utc_en_us_cal.getTimeInMillis();
                long diff = d.getTime() - base2;
                base += diff;
                return Math.round(base * 0.001);
            } else {
                utc_en_us_cal.setTime(d);
                m = utc_en_us_cal.getTimeInMillis();
                // Three outcomes: a format with 'S' returns epoch milliseconds at the end of the
                // method; one with lowercase 'm' but no 'S' returns rounded epoch seconds; any
                // other returns a day count. For the day count, a time of 0 ms gives
                // round(62135596800002 / 86400000) + 1 = 719163, and each later day adds one.
                if (!arg.contains("S")) {
                    if (arg.contains("m"))
                        return Math.round(m * 0.001);
                    return Math.round((m + 62135596800002L) * (1. / (60. * 60. * 24. * 1000.))) + 1;
                }
            }
        } catch (Exception e) {
            return Double.NaN;
        }
        // Reached only for formats containing 'S'.
        return m;
    }

    /**
     * Casting NaN to long gives 0 in Java, so a failed parse prints "0".
     */
    private String convert_date_string(String x, String arg) {
        double d = convert_date(x, arg);
        return String.format("%d", (long) d);
    }

    /**
     * Reads in_s[in_idx] and writes out_d[out_idx]; id 0 is a percentage and id 7 a date, and any
     * other id writes nothing.
     */
    class DataConversion extends AbstractDRTask {
        private static final long serialVersionUID = 6882110014L;
        private int in_idx, out_idx;
        private short id;
        private String fmt;

        public DataConversion() {
            super();
        }

        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            // Fields must be read in the order the resource stores them: version, in_idx, out_idx,
            // id, fmt.
            validatedSerialVersionUID(serialVersionUID, dis);
            in_idx = dis.readInt();
            out_idx = dis.readInt();
            id = dis.readShort();
            fmt = dis.readString();
        }

        public void process(DoubleArray in_d, String[] in_s, DoubleArray out_d, String[] out_s) {
            switch (id) {
                case 0:
                    out_d.set(out_idx, convert_percentage(in_s[in_idx], fmt));
                    break;
                case 7:
                    out_d.set(out_idx, convert_date(in_s[in_idx], fmt));
                    break;
            }
        }
    }

    class DataConvertor extends AbstractDRTask {
        private static final long serialVersionUID = 6882110015L;
        /**
         * Applied in stored order, so a later entry with the same out_idx overwrites an earlier
         * one.
         */
        DataConversion data_conversions[];

        public DataConvertor() {
            super();
        }

        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dis);
            // The resource stores a count and then that many DataConversion records.
            int len = dis.readInt();
            data_conversions = new DataConversion[len];
            for (int i=0;i<len;++i){
                data_conversions[i] = new DataConversion();
                data_conversions[i].readParameters(dis);
            }
        }

        void process(BaseDataStructure in, BaseDataStructure out) {
            DoubleArray out_d = out.d;
            String[] out_s = out.s;
            DoubleArray in_d = in.d;
            String[] in_s = in.s;
            for (int i=0;i<data_conversions.length;++i) {
                data_conversions[i].process(in_d, in_s, out_d, out_s);
            }
        }
    }

    final DataConvertor data_convertor = new DataConvertor();


    /**
     * Parses date with format and returns the calendar part chosen by date_type; an unknown type
     * or any exception returns replacement.
     */
    private double date_to_double(String date, char date_type, double replacement, String format) {
        try {
            Calendar utc_en_us_cal = (Calendar)PythonCalendar.getInstance(UTC_TIMEZONE).clone();
            SimpleDateFormat parser = get_date_parser(utc_en_us_cal, format, date);
            Date date_obj = parser.parse(date);
            utc_en_us_cal.setTime(date_obj);
            if (format.contains("s.S")) {
                // Reparse without the fraction; if the fraction was read as more than
                // a second's worth of milliseconds, keep only its first three digits.
                String format_no_milisec = format.replaceAll("s[\\.]S$", "s");
                SimpleDateFormat parser_no_millisec = get_date_parser(utc_en_us_cal, format_no_milisec, date);
                Date date_obj_no_millisec = parser_no_millisec.parse(date);
                long milliseconds = date_obj.getTime() - date_obj_no_millisec.getTime();
                if (milliseconds >= 1000) {
                    long time = date_obj.getTime();
                    time -= milliseconds;
                    // Example: with format "HH:mm:ss.S", a fraction "123456" is read as 123456 ms,
                    // so only "123" is kept and 123 ms are added back; a fraction "5" gives 5 ms
                    // and is left alone.
                    String first3char = ("" + milliseconds).substring(0, 3);
                    time += Integer.parseInt(first3char);
                    date_obj.setTime(time);
                    utc_en_us_cal.setTime(date_obj);
                }
            }
            switch (date_type) {
                case 'Y':
                    return utc_en_us_cal.get(Calendar.YEAR);
                case 'm':
                    // Calendar.MONTH is 0-based (January=0)
                    return utc_en_us_cal.get(Calendar.MONTH) + 1;
                case 'd':
                    return utc_en_us_cal.get(Calendar.DAY_OF_MONTH);
                case 'j':
                    return utc_en_us_cal.get(Calendar.DAY_OF_YEAR);
                case 'U':
                    double v = utc_en_us_cal.get(Calendar.WEEK_OF_YEAR);
                    // if the date belongs to January, but first week of the next year, we should
                    // return 0 to be consistent with Python's `strftime`
                    if (v >= 52 && utc_en_us_cal.get(Calendar.MONTH) == 0)
                        v = 0;
                    return v;
                case 'H':
                    return utc_en_us_cal.get(Calendar.HOUR_OF_DAY);
                case 'A':
                    // DAY_OF_WEEK is 1-based with Sunday=1; shift so that Monday=0 as in Pandas
                    return (utc_en_us_cal.get(Calendar.DAY_OF_WEEK) - 2 + 7) % 7;
            }
            return replacement;
        } catch (Exception e) {
            return replacement;
        }
    }

    /**
     * A NaN result, for example from a NaN replacement, gives "". Only the week number is padded,
     * so week 5 becomes "05" and 0 becomes "00", while month 3 stays "3".
     */
    private String date_to_string(String date, char date_type, double replacement, String format) {
        double v = date_to_double(date, date_type, replacement, format);
        if (Double.isNaN(v)) {
            return "";
        }
        String result = Integer.toString((int) v);
        // zero-pad WEEK_OF_YEAR
        if (date_type == 'U' && v < 10 && v >= 0) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * id 0 writes the chosen calendar part as a string into out_s and id 1 writes it as a number
     * into out_d; type picks the part and replacement is returned on failure.
     */
    class FeatureTransformation extends AbstractDRTask {
        private static final long serialVersionUID = 6882110020L;
        private int in_idx, out_idx;
        private short id;
        private char type;
        private double replacement;
        private String fmt;

        public FeatureTransformation() {
            super();
        }

        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            // Fields must be read in the stored order: version, in_idx, out_idx, id, type,
            // replacement, fmt.
            validatedSerialVersionUID(serialVersionUID, dis);
            in_idx = dis.readInt();
            out_idx = dis.readInt();
            id = dis.readShort();
            type = dis.readChar();
            replacement = dis.readDouble();
            fmt = dis.readString();
        }

        public void process(DoubleArray in_d, String[] in_s, DoubleArray out_d, String[] out_s) {
            switch (id) {
                case 0:
                    out_s[out_idx] = date_to_string(in_s[in_idx], type, replacement, fmt);
                    break;
                case 1:
                    out_d.set(out_idx, date_to_double(in_s[in_idx], type, replacement, fmt));
                    break;
            }
        }
    }

    class FeatureTransformer extends AbstractDRTask {
        private static final long serialVersionUID = 6882110021L;
        FeatureTransformation feature_transformations[];

        public FeatureTransformer() {
            super();
        }

        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dis);
            int len = dis.readInt();
            feature_transformations = new FeatureTransformation[len];
            for (int i=0;i<len;++i){
                feature_transformations[i] = new FeatureTransformation();
                feature_transformations[i].readParameters(dis);
            }
        }

        void process(BaseDataStructure in, BaseDataStructure out) {
            DoubleArray out_d = out.d;
            String[] out_s = out.s;
            DoubleArray in_d = in.d;
            String[] in_s = in.s;
            for (int i=0;i<feature_transformations.length;++i) {
                feature_transformations[i].process(in_d, in_s, out_d, out_s);
            }
        }
    }

    final FeatureTransformer feature_transformer = new FeatureTransformer();
    final FeatureHandler feature_handler = new FeatureHandler();

    /**
     * Each stage's parameters come from its own resource; any read failure propagates and aborts
     * construction, which also aborts BP's construction.
     */
    public DP() throws Exception {
        data_convertor.readParameters(getResourcePath(this, "data_conversions"));
        feature_transformer.readParameters(getResourcePath(this, "feature_transformations"));
        feature_handler.readParameters(getResourcePath(this, "feature_assignments"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {
        // A null in.s is skipped; blanked strings then reach both stages as "", which makes
        // percentage parsing return NaN and date parsing return NaN or the replacement.
        if (in.s != null) for(int i = 0; i < in.s.length; ++i) { // change NA-like strings to ""
            if(naMap.get(in.s[i]) != null)
                in.s[i] = "";
        }
        // Conversions run before transformations, so when both write the same out_d index, the
        // transformation's value wins.
        data_convertor.process(in, out);
        feature_transformer.process(in, out);
        feature_handler.process(in, out);
    }
}
