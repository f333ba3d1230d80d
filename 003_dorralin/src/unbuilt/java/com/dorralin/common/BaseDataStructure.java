/*
 * Holds one row of model input: numeric values in the DoubleArray d, string values in s, and a set
 * of scalar, string, map and list fields. copy overwrites this instance from another, clear resets
 * it for reuse, and toString prints every field. The two are not mirror images: copy skips null
 * sources, and clear leaves uses_single_precision, is_historical_predictions and baseline_index as
 * they are.
 */
package com.dorralin.common;

import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.drmatrix.SparseDoubleArray;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDataStructure implements Serializable {
    public boolean uses_single_precision = false;
    public DoubleArray d = null;
    public String[] s = null;
    public double offset = 0.0;
    public double exposure = 1.0;
    public double predictions_to_boost = 0.0;
    public boolean is_historical_predictions = false;
    public String forecast_point = null;
    public String start = null;
    public String end = null;
    public double forecast_distance = 0.0;
    public long timestamp = 0;
    public Map<String, Double> naive_prediction = null;
    public int baseline_index = -1;
    public Object target = null;
    public String seriesId = null;
    /**
     * Starts as null. copy only fills it when the source list is non-null, and clear only empties
     * it if it exists.
     */
    public List<BaseDataStructure> history;

    public BaseDataStructure() {}

    /**
     * Scalars and Strings are assigned directly. naive_prediction, d and s are duplicated so that
     * later writes to this row do not reach x. Wherever x holds null for one of those four fields,
     * this object keeps its current value rather than taking the null.
     */
    public void copy(BaseDataStructure x) {
        this.uses_single_precision = x.uses_single_precision;
        this.offset = x.offset;
        this.exposure = x.exposure;
        this.predictions_to_boost = x.predictions_to_boost;
        this.forecast_distance = x.forecast_distance;
        this.target = x.target;
        this.timestamp = x.timestamp;
        this.baseline_index = x.baseline_index;
        this.seriesId = x.seriesId;
        this.is_historical_predictions = x.is_historical_predictions;
        this.forecast_point = x.forecast_point;
        this.start = x.start;
        this.end = x.end;
        if (x.naive_prediction != null) {
            this.naive_prediction = new HashMap<>(x.naive_prediction);
        }
        if (x.history != null) {
            // The same list object is shared with x, so clearing or appending through either
            // instance shows in both.
            this.history = x.history;
        }
        if (x.d != null) {
            // Duplication is left to the array's own copy(), so sparse and dense layouts each
            // handle it themselves.
            this.d = x.d.copy();
        }
        if (x.s != null) {
            this.s = new String[x.s.length];
            // A new array of the same length; the String elements are shared, which is harmless
            // since Strings are immutable.
            System.arraycopy(x.s, 0, this.s, 0, x.s.length);
        }
    }

    /**
     * Keeps the shapes of d and s so the row can be refilled. Scalars go back to their field
     * defaults, and null containers stay null.
     */
    public void clear() {
        if (d != null) {
            if (d.isSparse()) {
                // A sparse array is replaced with a new empty one of the same rows and columns
                // instead of being zeroed in place.
                d = new SparseDoubleArray(d.numRows(), d.numCols());
            } else {
                d.zero();
            }
        }

        if (s != null) {
            s = new String[s.length];
        }

        offset = 0.0;
        exposure = 1.0;
        predictions_to_boost = 0.0;
        forecast_point = null;
        start = null;
        end = null;
        forecast_distance = 0.0;
        timestamp = 0;

        if (naive_prediction != null) {
            // A row that had a map gets a fresh empty one, so later puts still work.
            naive_prediction = new HashMap<>();
        }

        target = null;
        seriesId = null;

        if (history != null) {
            history.clear();
        }
    }

    @Override
    public String toString() {
        // Stays an empty array when d is null, so it prints as "[]". Otherwise isSparse() picks
        // the concrete class for the cast.
        double[] data = new double[0];
        if (d != null) {
            if (d.isSparse()) {
                data = ((SparseDoubleArray) d).getData();
            } else {
                data = ((DenseDoubleArray) d).getData();
            }
        }
        return "BaseDataStructure{" +
                "uses_single_precision=" + uses_single_precision +
                ", d=" + Arrays.toString(data) +
                ", s='" + (s != null ? String.join("', '", s) : s) + '\'' +
                ", offset=" + offset +
                ", exposure=" + exposure +
                ", predictions_to_boost=" + predictions_to_boost +
                ", is_historical_predictions=" + is_historical_predictions +
                ", forecast_point='" + forecast_point + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", forecast_distance=" + forecast_distance +
                ", timestamp=" + timestamp +
                ", naive_prediction=" + naive_prediction +
                ", target=" + target +
                ", seriesId='" + seriesId + '\'' +
                ", history=" + history +
                '}';
    }
}
