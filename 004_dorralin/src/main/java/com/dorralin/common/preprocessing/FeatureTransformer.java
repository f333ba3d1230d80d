package com.dorralin.common.preprocessing;

import com.dorralin.common.AbstractDRTask;
import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.PythonCalendar;
import com.dorralin.common.VertexHelper;
import com.dorralin.common.time.TimeUtils;
import com.dorralin.drmatrix.DoubleArray;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Derives date parts (year, month, day, ...) from date columns.
 * Parameters: version 1, an int count, then for each transformation: version 1, int in_idx, int
 * out_idx, short id (0 writes text to out.s, 1 a number to out.d), char type (Y m d j U H A),
 * double replacement for a date that does not parse, str fmt.
 * When a data conversion sends the same input column to the spare array, the date is taken from
 * there, in that conversion's format, instead of being parsed again.
 */
public class FeatureTransformer extends AbstractDRTask {
    private static final long serialVersionUID = 1L;

    private final Map<Integer, DataConversion> spare_conversions = new HashMap<>();
    private FeatureTransformation[] feature_transformations;

    /**
     * This must run before readParameters, because each transformation looks up its spare
     * conversion only while it is being read. A later call does not reach transformations already
     * read.
     */
    public void initConversionsMap(DataConversion[] data_conversions) {
        for (DataConversion conversion : data_conversions) {
            if (conversion.getDestination() == DataConvertor.Destination.SPARE) {
                // When two spare conversions share an input column, the later one replaces the
                // earlier.
                spare_conversions.put(conversion.getInIdx(), conversion);
            }
        }
    }

    @Override
    public void readParameters(DRDataInputStream dis) throws Exception {
        validatedSerialVersionUID(serialVersionUID, dis);
        feature_transformations = new FeatureTransformation[dis.readInt()];
        for (int i = 0; i < feature_transformations.length; i++) {
            feature_transformations[i] = new FeatureTransformation();
            feature_transformations[i].readParameters(dis);
        }
    }

    public void process(BaseDataStructure in, BaseDataStructure out, DoubleArray spare) {
        for (FeatureTransformation transformation : feature_transformations) {
            transformation.process(in, out, spare);
        }
    }

    private class FeatureTransformation extends AbstractDRTask {
        private int in_idx, out_idx;
        private short id;
        private char type;
        private double replacement;
        private String fmt;
        private DataConversion spare_conversion;

        @Override
        public void readParameters(DRDataInputStream dis) throws Exception {
            validatedSerialVersionUID(serialVersionUID, dis);
            in_idx = dis.readInt();
            out_idx = dis.readInt();
            id = dis.readShort();
            type = dis.readChar();
            replacement = dis.readDouble();
            fmt = dis.readString();
            // This stays null when no spare conversion was registered for in_idx, so the date is
            // then parsed from text.
            spare_conversion = spare_conversions.get(in_idx);
        }

        void process(BaseDataStructure in, BaseDataStructure out, DoubleArray spare) {
            double v = date_part(in.s[in_idx], spare);
            // For type U the text is padded to two digits, so week 7 gives "07". Other types print
            // the bare integer. An id other than 0 or 1 writes nothing.
            if (id == 0) {
                // A date that does not parse, with a NaN replacement, gives an empty string.
                out.s[out_idx] = Double.isNaN(v) ? "" : (type == 'U' && v >= 0 && v < 10 ? "0" : "") + (int) v;
            } else if (id == 1) {
                out.d.set(out_idx, v);
            }
        }

        private double date_part(String date, DoubleArray spare) {
            try {
                // Only the clone is set, so the instance that getInstance returns is never changed
                // here.
                Calendar cal = (Calendar) PythonCalendar.getInstance(VertexHelper.UTC_TIMEZONE).clone();
                // The spare path needs both a registered conversion and a non-null spare.
                // Otherwise the text is parsed with fmt.
                if (spare_conversion != null && spare != null) {
                    double converted = spare.get(spare_conversion.getOutIdx());
                    // A NaN in the spare array means the conversion failed, and the replacement is
                    // used.
                    if (Double.isNaN(converted)) return replacement;
                    cal.setTimeInMillis(TimeUtils.toMilliseconds((long) converted, spare_conversion.getFmt()));
                } else {
                    cal.setTime(VertexHelper.get_date_parser(cal, fmt, date).parse(date));
                }
                switch (type) {
                    case 'Y':
                        return cal.get(Calendar.YEAR);
                    case 'm':
                        // Calendar months start at 0, so January gives 1.
                        return cal.get(Calendar.MONTH) + 1;
                    case 'd':
                        return cal.get(Calendar.DAY_OF_MONTH);
                    case 'j':
                        return cal.get(Calendar.DAY_OF_YEAR);
                    case 'U':
                        // A January day in the last week of the previous year is week 0, as
                        // Python's strftime gives.
                        int week = cal.get(Calendar.WEEK_OF_YEAR);
                        return week >= 52 && cal.get(Calendar.MONTH) == 0 ? 0 : week;
                    case 'H':
                        return cal.get(Calendar.HOUR_OF_DAY);
                    // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Sunday gives (1+5)%7 = 6 and
                    // Monday gives (2+5)%7 = 0.
                    case 'A':
                        // Monday is 0, as in pandas.
                        return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                }
                // A type character not listed above gives the replacement.
                return replacement;
            } catch (Exception e) {
                // Any failure, a parse error included, gives the replacement rather than an
                // exception.
                return replacement;
            }
        }
    }
}
