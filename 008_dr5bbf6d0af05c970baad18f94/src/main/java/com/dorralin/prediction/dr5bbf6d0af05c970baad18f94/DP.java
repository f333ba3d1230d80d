/*
 * Prepares a raw row for the rest of the model. execute first blanks any string that matches a
 * fixed list of missing-value spellings, then runs three stages in order, each loaded from a
 * resource in the constructor. The data convertor turns date strings into numbers in out.d, the
 * feature transformer turns date strings into date parts stored as text in out.s, and the feature
 * handler runs last. Both date paths parse with a cloned UTC calendar and fall back to NaN or a
 * replacement value when parsing throws.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import com.dorralin.drmatrix.DoubleArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

class DP extends BaseVertex
{
    boolean sparse_in = false;
    boolean sparse_out = false;

    /**
     * Matching is exact and case-sensitive, so spellings such as "Null" or "NONE" are kept, while
     * a single space counts as missing.
     */
    private static final String[] naValues = {"null", "na", "n/a", "#N/A", "N/A", "?", ".", "Inf", "INF", "inf", "-inf", "-Inf", "-INF", "-1.#IND", "1.#QNAN", "1.#IND", "-1.#QNAN", "#N/A N/A", "NA", "#NA", "NULL", "NaN", "nan", " ", "None"};

    /**
     * Every listed spelling maps to 1, but execute only checks whether a lookup is non-null, so
     * the stored value itself is never read.
     */
    private final StrIntHashMap naMap = new StrIntHashMap() {{
        for(int i = 0; i < naValues.length; i++) {
            put(naValues[i], 1);
        }
    }};

    /**
     * Matches formats built only from hour, minute and second fields, such as "HH:mm" or "hh:mm:ss
     * a", whose strings carry no date.
     */
    private static final Pattern TIME_ONLY_PATTERN = Pattern.compile("^[Hhm:]+[ms:]s?( a)?$");

    /**
     * Returns seconds for time-only formats and for formats with minutes or milliseconds, and a
     * day ordinal otherwise; any exception while parsing yields NaN.
     */
    private double convert_date(String x, String format)
    {
        try {
            // Cloning lets the set calls below change a private copy instead of the instance
            // returned by getInstance.
            Calendar utc_en_us_cal = (Calendar) PythonCalendar.getInstance(UTC_TIMEZONE).clone();
            SimpleDateFormat parser = get_date_parser(utc_en_us_cal, format, x);
            Date d = parser.parse(x);
            // A time-only string parses to a point on 1970-01-01, so its offset from that midnight
            // is moved onto 1900-01-01 midnight; when the parser works in this calendar's zone,
            // "01:30" with "HH:mm" adds 5,400,000 ms to the 1900 base.
            if( TIME_ONLY_PATTERN.matcher(format).find() ) {
                utc_en_us_cal.set(1900, 0, 1, 0, 0, 0);
                long base = utc_en_us_cal.getTimeInMillis();

                utc_en_us_cal.set(1970, 0, 1, 0, 0, 0);
                long base2 = utc_en_us_cal.getTimeInMillis();
                long diff = d.getTime() - base2;

                base += diff;
                // The result is negative for any time of day, because 1900-01-01 lies
                // 2,208,988,800 seconds before 1970-01-01.
                return Math.round( base * .001 );
            }
            utc_en_us_cal.setTime(d);
            long m = utc_en_us_cal.getTimeInMillis();
            // Only lowercase m (minutes) and uppercase S (milliseconds) select seconds, so
            // "yyyy-MM-dd" takes the ordinal branch: 1970-01-01 gives m = 0, 62135596800002 /
            // 86400000 rounds to 719162, plus 1 is 719163.
            if (format.contains("S") || format.contains("m")) {
                return Math.round( m * .001 );
            } else {
                // ordinal day number, counted from 0001-01-01
                return Math.round((m - -62135596800002L) * (1/86400000.0)) + 1;
            }
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Casting to long truncates the value, and a NaN from a failed parse becomes "0".
     */
    private String convert_date_string(String x, String format) {
        double d = convert_date(x, format);
        return String.format("%d", (long) d);
    }

    /**
     * One conversion step: a source string index, a target double index, a kind code and a date
     * format, all read from the stream.
     */
    class DataConversion extends AbstractDRTask
    {
        private static final long serialVersionUID = 6882110014L;

        private int in_idx;
        private int out_idx;

        private short id;
        private String fmt;

        public DataConversion() {}

        /**
         * Fields must be read in exactly this order after the version check to stay aligned with
         * the resource stream.
         */
        @Override
        public void readParameters(DRDataInputStream dis) throws Exception
        {
            validatedSerialVersionUID(serialVersionUID, dis);
            in_idx = dis.readInt();
            out_idx = dis.readInt();
            id = dis.readShort();
            fmt = dis.readString();
        }

        public void process(DoubleArray in_d, String[] in_s, DoubleArray out_d, String[] out_s)
        {
            // Only code 7 acts, writing convert_date of the source string into out_d; every other
            // code leaves the output untouched.
            switch (id) {
                case 7:
                    out_d.set(out_idx, convert_date(in_s[in_idx], fmt));
                    break;
                default:
                    break;
            }
        }

    }

    class DataConvertor extends AbstractDRTask
    {
        private static final long serialVersionUID = 6882110015L;

        DataConversion[] data_conversions;
        public DataConvertor() {}

        @Override
        public void readParameters(DRDataInputStream dis) throws Exception
        {
            validatedSerialVersionUID(serialVersionUID, dis);
            // A count prefix gives the number of steps; a count of zero yields an empty array, and
            // process then does nothing.
            int len = dis.readInt();
            data_conversions = new DataConversion[len];
            for (int i=0; i < len; i++) {
                data_conversions[i] = new DataConversion();
                data_conversions[i].readParameters(dis);
            }
        }

        /**
         * Steps share the same output, so a later step can overwrite a slot written by an earlier
         * one.
         */
        void process(BaseDataStructure in, BaseDataStructure out)
        {
            for (int i=0; i<data_conversions.length; i++) {
                data_conversions[i].process(in.d, in.s, out.d, out.s);
            }
        }
    }

    final DataConvertor data_convertor = new DataConvertor(); // the data conversion


    /**
     * Parses the string with the given format and extracts the one calendar field chosen by
     * date_type; an unknown type or any exception returns replacement.
     */
    private double date_to_double(String date, char date_type, double replacement, String format){
        try {
            Calendar utc_en_us_cal = (Calendar) PythonCalendar.getInstance(UTC_TIMEZONE).clone();
            SimpleDateFormat parser = get_date_parser(utc_en_us_cal, format, date);
            Date d = parser.parse(date);
            utc_en_us_cal.setTime(d);
            double v;
            switch (date_type) {
                case 'Y':
                    return utc_en_us_cal.get(Calendar.YEAR);
                case 'm':
                    // Calendar months count from 0, so one is added to give 1 to 12.
                    return (utc_en_us_cal.get(Calendar.MONTH)+1);
                case 'd':
                    return (utc_en_us_cal.get(Calendar.DAY_OF_MONTH));
                case 'H':
                    return utc_en_us_cal.get(Calendar.HOUR_OF_DAY);
                case 'j':
                    return utc_en_us_cal.get(Calendar.DAY_OF_YEAR);
                case 'A':
                    // Shifts Calendar's Sunday-is-1 numbering so that Monday is 0, for example
                    // Sunday gives (1 - 2 + 7) % 7 = 6.
                    return (utc_en_us_cal.get(Calendar.DAY_OF_WEEK) - 2 + 7) % 7;
                case 'U':
                    v = utc_en_us_cal.get(Calendar.WEEK_OF_YEAR);
                    // A January date that the calendar places in week 52 or 53 of the prior year
                    // is reported as week 0.
                    if( v >= 52 && utc_en_us_cal.get(Calendar.MONTH) == 0 ) {
                        return 0;
                    }
                    return v;
                default:
                    return replacement;
            }
        } catch (Exception e){
            return replacement;
        }
    }

    private String date_to_string(String date, char date_type, double replacement, String format){

        // A NaN result, such as a NaN replacement after a failed parse, becomes an empty string;
        // otherwise the value is truncated to an int, so 2018.0 gives "2018".
        double v = date_to_double(date, date_type, replacement, format);
        if( Double.isNaN(v) ) return "";
        return Integer.toString((int) v);
    }


    /**
     * One date-part step: a source string index, a type letter for date_to_double, a fallback
     * value and a format, with the text result written to a string slot.
     */
    class FeatureTransformation extends AbstractDRTask
    {
        private static final long serialVersionUID = 6882110020L;

        private int in_idx;
        private int out_idx;

        private short id;
        private char type;
        private double replacement;
        private String fmt;

        public FeatureTransformation() {}

        @Override
        public void readParameters(DRDataInputStream dis) throws Exception
        {
            validatedSerialVersionUID(serialVersionUID, dis);
            in_idx = dis.readInt();
            out_idx = dis.readInt();
            id = dis.readShort();
            type = dis.readChar();
            // The fallback travels as raw long bits, so any double, NaN included, is restored
            // exactly.
            replacement = Double.longBitsToDouble(dis.readLong());
            fmt = dis.readString();
        }

        public void process(DoubleArray in_d, String[] in_s, DoubleArray out_d, String[] out_s)
        {
            // Only code 0 is handled; other codes are skipped.
            switch (id) {
                case 0:
                    out_s[out_idx] = date_to_string(in_s[in_idx], type, replacement, fmt);
                    break;
                default:
                    break;
            }
        }

    }

    class FeatureTransformer extends AbstractDRTask
    {
        private static final long serialVersionUID = 6882110021L;

        FeatureTransformation[] feature_transformations;

        public FeatureTransformer() {}

        @Override
        public void readParameters(DRDataInputStream dis) throws Exception
        {
            validatedSerialVersionUID(serialVersionUID, dis);
            int len = dis.readInt();
            feature_transformations = new FeatureTransformation[len];
            for (int i=0; i < len; i++) {
                feature_transformations[i] = new FeatureTransformation();
                feature_transformations[i].readParameters(dis);
            }
        }

        void process(BaseDataStructure in, BaseDataStructure out)
        {
            for (int i=0; i<feature_transformations.length; i++) {
                feature_transformations[i].process(in.d, in.s, out.d, out.s);
            }
        }
    }

    final FeatureTransformer feature_transformer = new FeatureTransformer();

    final FeatureHandler feature_handler = new FeatureHandler(); // the last step



    /**
     * Any exception while reading the three resources propagates out of the constructor, so no DP
     * instance is returned.
     */
    public DP() throws Exception {

        data_convertor.readParameters(getResourcePath(this, "data_conversions"));
        feature_transformer.readParameters(getResourcePath(this, "feature_transformations"));
        feature_handler.readParameters(getResourcePath(this, "feature_assignments"));
    }

    @Override
    protected void execute(BaseDataStructure in, BaseDataStructure out) throws Exception {


        // Blanking happens in place on the caller's array before any stage runs, so all three
        // stages see missing values as empty strings.
        if( in.s != null ) {
            // string nulls to ""
            for (int i = 0; i < in.s.length; i++) {
                if( naMap.get(in.s[i]) != null ) {
                    in.s[i] = "";
                }
            }
        }

        // Conversions fill out.d and transformations fill out.s before the feature handler runs.
        data_convertor.process(in, out);
        feature_transformer.process(in, out);
        feature_handler.process(in, out);
    }
}
