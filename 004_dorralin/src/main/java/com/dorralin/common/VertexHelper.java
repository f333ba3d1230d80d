package com.dorralin.common;

import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.drmatrix.SparseDoubleArray;

import java.io.DataInput;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the vertices and tasks: resource paths, array readers, links and
 * vector copies.
 */
public class VertexHelper {
    public static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

    private static final String PREDICTION_PACKAGE = "com.dorralin.prediction.";

    /**
     * For a class in com.dorralin.prediction.drX, gives /drX/SimpleClassName/name.
     */
    public static String getResourcePath(Object owner, String name) {
        Class<?> clazz = owner.getClass();
        // For example, V1 in com.dorralin.prediction.dr5f46b3719c3324244fb7c447 with name
        // "ORDCAT2" gives "/dr5f46b3719c3324244fb7c447/V1/ORDCAT2". The prefix is cut by length,
        // so the owner must live under the prediction package.
        String pkgName = clazz.getPackage().getName().substring(PREDICTION_PACKAGE.length()).replace('.', '/');
        return "/" + pkgName + "/" + clazz.getSimpleName() + "/" + name;
    }

    /**
     * A len of -1 means the length is read first from the stream as an int; the same holds for the
     * readers below.
     */
    public static int[] readIntArray(DataInput in, int len) throws IOException {
        if (len == -1) len = in.readInt();
        int[] out = new int[len];
        for (int i = 0; i < len; i++) {
            out[i] = in.readInt();
        }
        return out;
    }

    public static short[] readShortArray(DataInput in, int len) throws IOException {
        if (len == -1) len = in.readInt();
        short[] out = new short[len];
        for (int i = 0; i < len; i++) {
            out[i] = in.readShort();
        }
        return out;
    }

    public static double[] readDoubleArray(DataInput in, int len) throws IOException {
        if (len == -1) len = in.readInt();
        double[] out = new double[len];
        for (int i = 0; i < len; i++) {
            // Each double is stored as its raw 64-bit IEEE pattern, so NaN payloads and signed
            // zeros survive.
            out[i] = Double.longBitsToDouble(in.readLong());
        }
        return out;
    }

    public static double logit(double p) {
        // p = 0 gives negative infinity, p = 1 gives positive infinity, and p outside [0, 1] gives
        // NaN.
        return Math.log(p / (1 - p));
    }

    /**
     * Clips the probability to [1e-6, 1 - 1e-6] first, the bounds XLModeler uses, so 0 and 1 give
     * finite values.
     */
    public static double clipped_logit(double p) {
        // For example, clipped_logit(0) = logit(1e-6), about -13.8155, and clipped_logit(1), about
        // +13.8155.
        return logit(Math.min(Math.max(p, 1e-6), 1 - 1e-6));
    }

    /**
     * 1/(1+e^-x) written as 0.5 + 0.5*tanh(x/2), which cannot overflow for large |x|.
     */
    public static double logistic(double x) {
        // logistic(0) = 0.5, and the result always stays within [0, 1].
        return 0.5 + (0.5 * Math.tanh(0.5 * x));
    }

    /**
     * Returns replacement when the key is absent or mapped to null.
     */
    public static int lookUpStrIntHashMap(StrIntHashMap map, String key, int replacement) {
        Integer value = map.get(key);
        return value == null ? replacement : value;
    }

    public static double lookUpStrDblHashMap(StrDblHashMap map, String key, double replacement) {
        Double value = map.get(key);
        return value == null ? replacement : value;
    }

    /**
     * Tells whether the text holds a currency symbol or code. The conversions call it before
     * parsing and ignore the answer: they parse whatever the format leaves.
     */
    public static boolean validateCurrency(String value) {
        return value != null && com.dorralin.common.preprocessing.DataConversion.CURRENCY_PATTERN.matcher(value).find();
    }

    /**
     * A strict parser for fmt in US English on the given calendar. The value to be parsed does not
     * change the parser.
     */
    public static SimpleDateFormat get_date_parser(Calendar calendar, String fmt, String value) {
        // A new parser is built on each call, because SimpleDateFormat holds mutable state.
        SimpleDateFormat parser = new SimpleDateFormat(fmt, Locale.US);
        parser.setCalendar(calendar);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year.
        parser.setLenient(false);
        return parser;
    }

    /**
     * If either side is single precision, the values are rounded through float as they are copied.
     */
    public static void vec_copy(DoubleArray src, int src_start, DoubleArray dest, int dest_start, int len,
                                boolean src_uses_single_precision, boolean dest_uses_single_precision) {
        boolean single = src_uses_single_precision || dest_uses_single_precision;
        for (int i = 0; i < len; i++) {
            double v = src.get(src_start + i);
            // Float rounding changes values: 0.1 is stored as 0.10000000149011612.
            dest.set(dest_start + i, single ? (float) v : v);
        }
    }

    /**
     * NaN becomes nan_value and infinities the largest finite value of the chosen precision. A
     * sparse array is changed through set, since its getData is a copy.
     */
    public static void nan_to_num(DoubleArray x, double nan_value, boolean single_precision) {
        // In single precision, +Infinity becomes about 3.4028235e38 instead of about 1.797e308.
        double max = single_precision ? Float.MAX_VALUE : Double.MAX_VALUE;
        if (x instanceof SparseDoubleArray) {
            SparseDoubleArray sparse = (SparseDoubleArray) x;
            int[] rows = sparse.getRowIndices();
            int[] cols = sparse.getColIndices();
            double[] data = sparse.getData();
            for (int k = 0; k < data.length; k++) {
                sparse.set(rows[k], cols[k], finite(data[k], nan_value, max));
            }
        } else {
            double[] data = ((DenseDoubleArray) x).getData();
            for (int i = 0; i < data.length; i++) {
                data[i] = finite(data[i], nan_value, max);
            }
        }
    }

    private static double finite(double v, double nan_value, double max) {
        if (Double.isNaN(v)) return nan_value;
        // Infinities keep their sign: -Infinity becomes -max.
        if (Double.isInfinite(v)) return v > 0 ? max : -max;
        return v;
    }
}
