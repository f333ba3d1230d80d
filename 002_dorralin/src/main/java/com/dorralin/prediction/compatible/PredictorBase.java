/*
 * Shared machinery for the predictor adapters. The constructor reads the wrapped model's double
 * and string feature names into one ordered type map and one index map, and derives the model id
 * from the package name. Subclasses call extractFeatures with either a name-keyed map or a
 * positional iterable to build the Row that the model scores. Both variants fill a double array
 * and a string array, split at numDoubles, and send the double values through getDoubleValue.
 */
package com.dorralin.prediction.compatible;

import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;
import com.dorralin.transform.util.InputUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

abstract class PredictorBase<PredictorT extends Predictor> implements Serializable {
    private static final String DEFAULT_EMPTY_COLUMN_NAME = "_blank";
    private static final String[] DEFAULT_NULL_VALUES = {"null", "na", "n/a", "#N/A", "N/A", "?", ".", "Inf", "INF", "inf", "-inf", "-Inf", "-INF", "-1.#IND", "1.#QNAN", "1.#IND", "-1.#QNAN", "#N/A N/A", "NA", "#NA", "NULL", "NaN", "nan", " ", "None"};
    private static final Set<String> DEFAULT_NULL_SET = new HashSet<>(Arrays.asList(DEFAULT_NULL_VALUES));

    protected PredictorT predictor;
    protected int numDoubles;
    protected int numStrings;
    protected LinkedHashMap<String, Class> features;
    /**
     * Combined position of each feature. Doubles take 0 to numDoubles-1 and strings follow, so an
     * index below numDoubles selects the double array, and for strings the index minus numDoubles
     * gives the slot. With doubles [a,b] and strings [c], c maps to 2 and lands in s[0].
     */
    protected Map<String, Integer> featuresIndexes;
    protected ConcurrentHashMap<String, String> sanitizedFeaturesCache;
    protected String modelId;

    protected PredictorBase(PredictorT predictor) {
        this.predictor = predictor;
        this.numDoubles = predictor.get_double_predictors().length;
        this.numStrings = predictor.get_string_predictors().length;
        this.features = new LinkedHashMap<>();
        this.featuresIndexes = new HashMap<>();
        int featureIndex = 0;
        for (String feature : predictor.get_double_predictors()) {
            this.features.put(feature, Double.class);
            this.featuresIndexes.put(feature, featureIndex);
            featureIndex++;
        }
        for (String feature : predictor.get_string_predictors()) {
            this.features.put(feature, String.class);
            this.featuresIndexes.put(feature, featureIndex);
            featureIndex++;
        }
        // to ensure thread-safety
        this.sanitizedFeaturesCache = new ConcurrentHashMap<>();
        String[] directories = predictor.getClass().getPackage().getName().split("[.]");
        // Drops the first two characters of the last package segment, so package
        // com.dorralin.prediction.dr123 gives id "123". A segment shorter than two characters
        // throws StringIndexOutOfBoundsException.
        this.modelId = directories[directories.length - 1].substring(2);
    }

    protected Row extractFeatures(Map<String, ?> row) {
        double[] doubleFeatures = new double[this.numDoubles];
        String[] stringFeatures = new String[this.numStrings];

        // Starts with every expected name and removes each one that is matched, so whatever
        // remains after the loop is missing from the input. Input keys whose sanitized form is not
        // a feature are skipped, not rejected.
        Set<String> featuresMissing = new HashSet<>(this.features.keySet());
        Map<String, String> featuresMapping = new HashMap<>();

        for (String feature : row.keySet()) {
            String sanitizedFeature = sanitize(feature);
            if (!this.features.containsKey(sanitizedFeature))
                continue;
            // Two distinct keys that sanitize to the same feature would compete for one slot, so
            // the second one seen throws, and the message names both keys.
            if (featuresMapping.containsKey(sanitizedFeature)) {
                throw new IllegalArgumentException("Feature=[" + feature + "] conflicts with name=["
                        + featuresMapping.get(sanitizedFeature) + "], as both pre-processed to [" +
                        sanitizedFeature + "].");
            }
            featuresMapping.put(sanitizedFeature, feature);
            featuresMissing.remove(sanitizedFeature);
            int featureIndex = this.featuresIndexes.get(sanitizedFeature);
            Object inputValue = row.get(feature);
            if (featureIndex < this.numDoubles){
                doubleFeatures[featureIndex] = getDoubleValue(sanitizedFeature, inputValue);
            } else {
                if (!(inputValue == null || inputValue instanceof String)) {
                    throw new IllegalArgumentException("Feature [" + sanitizedFeature +
                            "] expected to be String, while received value of type [" +
                            inputValue.getClass().getName() + "]");
                }
                // A null value becomes the empty string; any other non-String value was rejected
                // just above.
                stringFeatures[featureIndex - this.numDoubles] = inputValue != null ? (String) inputValue : "";
            }
        }
        if (!featuresMissing.isEmpty()) {
            // Lists at most five missing names, comma-separated, in HashSet iteration order. With
            // seven missing, the message shows five and gives no count.
            int minNumberToReport = 5;
            int maxIndex = Math.min(minNumberToReport, featuresMissing.size());
            Iterator<String> featuresMissingIterator = featuresMissing.iterator();
            StringBuilder sb = new StringBuilder("Could not find values of the features [");
            for (int sequenceIndex = 0; sequenceIndex < maxIndex; sequenceIndex++) {
                sb.append(featuresMissingIterator.next());
                if (sequenceIndex < maxIndex - 1)
                    sb.append(",");
            }
            sb.append("].");
            throw new IllegalArgumentException(sb.toString());
        }
        Row result = new Row();
        result.d = doubleFeatures;
        result.s = stringFeatures;
        return result;
    }

    /**
     * Values are matched by position rather than by name, in model order: all doubles first, then
     * all strings. No sanitizing or duplicate checks apply. For two doubles and one string, the
     * input [1.5, "x", "y"] sends "x" to getDoubleValue, which gives NaN, and puts "y" in s[0].
     */
    protected Row extractFeatures(Iterable<?> row) {
        double[] doubleFeatures = new double[this.numDoubles];
        String[] stringFeatures = new String[this.numStrings];

        int featureIndex = 0;
        for (Object feature : row) {
            if (featureIndex < this.numDoubles){
                String featureName = this.predictor.get_double_predictors()[featureIndex];
                doubleFeatures[featureIndex] = getDoubleValue(featureName, feature);
            }
            else{
                String featureName = this.predictor.get_string_predictors()[featureIndex - this.numDoubles];
                if (!(feature == null || feature instanceof String)) {
                    throw new IllegalArgumentException("Feature [" + featureName +
                            "] expected to be String, while received value of type[" +
                            feature.getClass().getName() + "]");
                }
                stringFeatures[featureIndex - this.numDoubles] = feature != null ? (String) feature : "";
            }
            featureIndex++;
        }
        // Fewer values than features throws here; otherwise the unfilled slots would stay 0.0 or
        // null.
        if (featureIndex < this.features.size())
            throw new IllegalArgumentException("Some feature values are missing.");

        Row result = new Row();
        result.d = doubleFeatures;
        result.s = stringFeatures;
        return result;
    }

    /**
     * Empty names map straight to the default blank name without touching the cache. Other names
     * are computed by InputUtils and stored. Two threads may both compute a new name: putIfAbsent
     * keeps the first stored value, while each thread returns its own.
     */
    protected String sanitize(String name) {
        if (name.isEmpty())
            return getDefaultEmptyCollumnName();
        if (this.sanitizedFeaturesCache.containsKey(name))
            return this.sanitizedFeaturesCache.get(name);
        String sanitizedName = InputUtils.getSanitizedColumnName(name);
        this.sanitizedFeaturesCache.putIfAbsent(name, sanitizedName);
        return sanitizedName;
    }

    /**
     * Checks run in this order: null, Number, Boolean, then String. Strings that are empty or that
     * exactly match a missing-value label (case-sensitive) give NaN, and "true" or "false" in any
     * case give 1.0 or 0.0. Any other string is parsed, so "1e3" yields 1000.0, while "abc" fails
     * to parse and yields NaN. Any other type throws.
     */
    protected Double getDoubleValue(String featureName, Object value) {
        if (value == null)
            return Double.NaN;
        if (value instanceof Number)
            return ((Number)value).doubleValue();
        if (value instanceof Boolean){
            return ((Boolean)value) ? 1.0 : 0.0;
        }
        if (value instanceof String) {
            if (((String)value).isEmpty() || getDoubleMissingValuesLabels().contains(value)) {
                return Double.NaN;
            }
            if ("true".equalsIgnoreCase((String)value))
                return 1.0;
            if ("false".equalsIgnoreCase((String)value))
                return 0.0;
            try {
                return Double.parseDouble((String)value);
            } catch (NumberFormatException exception){
                return Double.NaN;
            }
        }
        throw new IllegalArgumentException("Feature [" + featureName + "] should be a number while value=["+ value + "] of type=[" + value.getClass() + "] was received.");
    }

    protected String getDefaultEmptyCollumnName(){
        return DEFAULT_EMPTY_COLUMN_NAME;
    }

    /**
     * Protected so that subclasses can replace the missing-value labels. The default set is static
     * and shared.
     */
    protected Set<String> getDoubleMissingValuesLabels() {
        return DEFAULT_NULL_SET;
    }

    /**
     * Searches declared fields, private ones included, from clazz up through each superclass.
     * Returns null once past the top of the chain instead of throwing.
     */
    protected Field getField(Class<?> clazz, String fieldName) {
        try {
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException noSuchFieldException) {
            Class<?> superClass = clazz.getSuperclass();
            if (superClass == null)
                return null;
            return getField(superClass, fieldName);
        }
    }
}
