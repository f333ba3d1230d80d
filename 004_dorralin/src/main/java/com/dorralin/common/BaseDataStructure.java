/*
 * Holds one data row for scoring: numeric features in the array d, string features in s, and
 * per-row context such as offset, exposure, target, timestamp, series id and history. When
 * metaInfo is set, get and set find a feature by name by scanning numeric names, then string
 * names, then the exposure, target and series-id names. The copy constructor only allocates empty
 * storage of the same shape, copy takes the field values from a source row, and clear resets most
 * fields while keeping the storage shapes.
 */
package com.dorralin.common;

import com.dorralin.common.preprocessing.DataConversion;
import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;
import com.dorralin.drmatrix.SparseDoubleArray;
import com.dorralin.fear.feature.DataStructureMetaInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDataStructure implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean uses_single_precision = false;
    /**
     * Numeric feature values; position i matches metaInfo.doubleFeatureNames[i] in get and set,
     * and the array may be dense or sparse.
     */
    public DoubleArray d = null;
    /**
     * String feature values; position i matches metaInfo.stringFeatureNames[i], and set stores
     * missing values here as empty strings.
     */
    public String [] s = null;
    public double offset = 0;
    /**
     * Defaults to 1, and both clear and the copy constructor restore 1.
     */
    public double exposure = 1;
    public double predictions_to_boost = 0;
    public boolean is_historical_predictions = false;
    public String forecast_point = null;
    public String start = null;
    public String end = null;
    public double forecast_distance = 0;
    public long timestamp = 0;          // row timestamp
    public Map<String, Double> naive_prediction = null;     // prediction of the baseline
    public int baseline_index = -1;

    public Object target = null;
    public String seriesId = null;      // time series series id
    /**
     * copy shares this list by reference instead of copying it.
     */
    public List<BaseDataStructure> history;

    public Map<String, Object> overrideValues;
    public DataStructureMetaInfo metaInfo = null; // feature names descriptor, required for access by name

    public BaseDataStructure() {
    }

    /**
     * Returns the first match in the order numeric names, string names, exposure, target, series
     * id, so a name found among the numeric names hides any later one. The loops run to d.size()
     * and s.length, so d and s must be non-null and the name arrays at least that long. A name
     * that matches nothing throws IllegalArgumentException.
     */
    public Object get(String featureName) {
        if (metaInfo == null) {
            throw new UnsupportedOperationException("Structure doesn't contain descriptor " +
                    "so data could be accessed only by name.");
        }

        for (int i = 0; i < d.size(); i++) {
            if (metaInfo.doubleFeatureNames[i].equals(featureName)) {
                return d.get(i);
            }
        }

        for (int i = 0; i < s.length; i++) {
            if (metaInfo.stringFeatureNames[i].equals(featureName)) {
                return s[i];
            }
        }

        if (featureName.equals(metaInfo.exposureName)) return exposure;

        if (featureName.equals(metaInfo.targetName)) return target;

        if (featureName.equals(metaInfo.seriesIdName)) return seriesId;

        throw new IllegalArgumentException("Feature " + featureName + " not found");
    }

    /**
     * Uses the same lookup order as get. It returns true once a value is stored and false when no
     * name matches, where get would throw instead.
     */
    public boolean set(String featureName, Object value) {
        if (metaInfo == null) {
            throw new UnsupportedOperationException("Structure doesn't contain descriptor " +
                    "so data could be accessed only by name.");
        }

        for (int i = 0; i < d.size(); i++) {
            if (metaInfo.doubleFeatureNames[i].equals(featureName)) {
                // A Double is stored as is and null becomes NaN. Any other value goes through its
                // text form to DataConversion.convert_nonstandard_na, so an Integer 5 is passed as
                // "5".
                if (value instanceof Double) {
                    d.set(i, (double)value);
                } else if (value == null) {
                    d.set(i, Double.NaN);
                } else {
                    d.set(i, new DataConversion().convert_nonstandard_na(value + "", ""));
                }
                return  true;
            }
        }

        for (int i = 0; i < s.length; i++) {
            if (metaInfo.stringFeatureNames[i].equals(featureName)) {
                if (value instanceof String) {
                    // The string "NaN" and null are both stored as an empty string. Other objects
                    // are stored through their string form.
                    if ("NaN".equals(value)) {
                        value = "";
                    }
                    s[i] = (String)value;
                } else if (value == null) {
                    s[i] = "";
                } else {
                    s[i] = value + "";
                }
                return  true;
            }
        }

        if (featureName.equals(metaInfo.exposureName)) {
            // The cast takes only a Double: any other type throws ClassCastException, and null
            // throws NullPointerException when it is unboxed.
            exposure = (Double)value;
            return  true;
        }

        if (featureName.equals(metaInfo.targetName)) {
            target = value;
            return  true;
        }

        if (featureName.equals(metaInfo.seriesIdName)) {
            seriesId = (String)value;
            return  true;
        }

        return false;
    }

    /**
     * Builds an empty row shaped like other. d becomes a new sparse or dense array with the same
     * row and column counts, and s becomes an array of nulls with the same length. Of the copied
     * row, only uses_single_precision is kept. metaInfo stays null, so get and set on the new row
     * throw until it is assigned.
     */
    public BaseDataStructure(BaseDataStructure other) {
        offset = 0;
        exposure = 1;
        predictions_to_boost = 0;
        forecast_distance = 0;
        timestamp = 0;
        baseline_index = -1;
        target = null;
        seriesId = null;
        history = null;
        naive_prediction = null;
        forecast_point = null;
        is_historical_predictions = false;
        start = null;
        end = null;

        uses_single_precision = other.uses_single_precision;
        if (other.d != null) {
            if (other.d instanceof SparseDoubleArray) {
                d = new SparseDoubleArray(other.d.numRows(), other.d.numCols());
            } else {
                d = new DenseDoubleArray(other.d.numRows(), other.d.numCols());
            }
        }
        if (other.s != null) {
            s = new String[other.s.length];
        }
    }

    /**
     * Takes every context field from source. naive_prediction gets its own HashMap, s its own
     * array, and d the result of source.d.copy(). history is shared, so clearing it on one row
     * empties it on the other. When naive_prediction, history, d or s is null on the source, this
     * row keeps its current value. metaInfo and overrideValues are not touched.
     */
    public void copy(BaseDataStructure source) {
        uses_single_precision = source.uses_single_precision;
        offset = source.offset;
        exposure = source.exposure;
        predictions_to_boost = source.predictions_to_boost;
        forecast_distance = source.forecast_distance;
        target = source.target;
        timestamp = source.timestamp;
        baseline_index = source.baseline_index;
        seriesId = source.seriesId;
        is_historical_predictions = source.is_historical_predictions;
        forecast_point = source.forecast_point;
        start = source.start;
        end = source.end;

        if (source.naive_prediction != null) {
            naive_prediction = new HashMap<>(source.naive_prediction);
        }

        if (source.history != null) {
            history = source.history;
        }

        if (source.d != null) {
            d = source.d.copy();
        }

        if (source.s != null) {
            s = new String[source.s.length];
            System.arraycopy(source.s, 0, s, 0, source.s.length);
        }
    }

    public void clear() {
        if (d != null) {
            // Sparse storage is replaced by a new empty array of the same shape, while dense
            // storage is zeroed in place.
            if (d.isSparse()) {
                d = new SparseDoubleArray(d.numRows(), d.numCols());
            } else {
                d.zero();
            }
        }
        if (s != null) {
            // Replaced by an array of nulls, not empty strings.
            s = new String[s.length];
        }
        offset = 0;
        exposure = 1;
        predictions_to_boost = 0;
        forecast_point = null;
        start = null;
        end = null;
        forecast_distance =0;
        timestamp = 0;
        // Emptied only when present, so a null map stays null.
        if (naive_prediction != null) {
            naive_prediction = new HashMap<>();
        }
        target = null;
        seriesId = null;
        if (history != null) {
            // Empties the list itself, which copy may share with other rows. baseline_index,
            // is_historical_predictions and uses_single_precision are not reset here.
            history.clear();
        }
    }

    @Override
    public String toString() {
        StringBuilder dataInfo = new StringBuilder();
        dataInfo.append(", d=");
        if (d != null) {
            if (d.isSparse()) {
                dataInfo.append(Arrays.toString(((SparseDoubleArray)d).getData()));
                dataInfo.append(", i=");
                dataInfo.append(Arrays.toString(((SparseDoubleArray)d).getColIndices()));
            } else {
                dataInfo.append(Arrays.toString(((DenseDoubleArray)d).getData()));
            }
        }

        return "BaseDataStructure{" +
                "uses_single_precision=" + uses_single_precision +
                dataInfo.toString() +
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

    /**
     * Key made from seriesId and timestamp: series "A" at 1000 gives "A_1000", and a null seriesId
     * gives "null_1000".
     */
    public String id() {

        return seriesId + "_" + timestamp;
    }
}
