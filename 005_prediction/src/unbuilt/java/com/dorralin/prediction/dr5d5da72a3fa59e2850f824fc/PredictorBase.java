/*
 * Shared input handling for predictors that expose ordered lists of numeric and text feature
 * names. The constructor records those names in features, numeric first and then text, using one
 * running index. Indexes below numDoubles therefore address Row.d, and the rest are offset into
 * Row.s. extractFeatures builds a Row from either a name-keyed map or a positional sequence,
 * converting numeric values through getDoubleValue and rejecting wrong types or absent features.
 * Map keys are first normalized by sanitize, which caches its result per raw name.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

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
    /**
     * Returned by sanitize for an empty name, without consulting the sanitizer or the cache.
     */
    private static final String DEFAULT_EMPTY_COLUMN_NAME = "_blank";
    /**
     * Strings that getDoubleValue treats as missing for numeric features. Matching is exact and
     * case-sensitive, which is why spellings such as "NA" and "na" are both listed.
     */
    private static final String[] DEFAULT_NULL_VALUES = {"null", "na", "n/a", "#N/A", "N/A", "?", ".", "Inf", "INF",
            "inf", "-inf", "-Inf", "-INF", "-1.#IND", "1.#QNAN", "1.#IND", "-1.#QNAN", "#N/A N/A", "NA", "#NA", "NULL",
            "NaN", "nan", " ", "None"};
    private static final Set<String> DEFAULT_NULL_SET = new HashSet<>(Arrays.asList(DEFAULT_NULL_VALUES));

    protected PredictorT predictor;

    protected int numDoubles;

    protected int numStrings;

    /**
     * Iteration order is numeric names then text names, and each name's position matches
     * featuresIndexes.
     */
    protected LinkedHashMap<String,Class> features;

    /**
     * Position of each name in the combined order. For example, with 2 numeric and 3 text
     * features, the third text feature has index 4 and lands in Row.s[2].
     */
    protected Map<String,Integer> featuresIndexes;

    /**
     * Maps raw name to sanitized name. It is a ConcurrentHashMap, so concurrent sanitize calls can
     * share it.
     */
    protected ConcurrentHashMap<String,String> sanitizedFeaturesCache;

    protected String modelId;

    protected PredictorBase(final PredictorT predictor) {
        this.predictor = predictor;
        this.numDoubles = predictor.get_double_predictors().length;
        this.numStrings = predictor.get_string_predictors().length;
        this.features = new LinkedHashMap<>();
        this.featuresIndexes=new HashMap<>();
        // A single counter runs through both loops, so text indexes continue after the numeric
        // ones. A name repeated in either list keeps its last type and index.
        int featureIndex=0;
        for (final String feature: predictor.get_double_predictors()) {
            this.features.put(feature, Double.class);
            this.featuresIndexes.put(feature, featureIndex);
            featureIndex++;
        }

        for (final String feature: predictor.get_string_predictors()) {
            this.features.put(feature, String.class);
            this.featuresIndexes.put(feature, featureIndex);
            featureIndex++;
        }
        this.sanitizedFeaturesCache = new ConcurrentHashMap<>();

        // Extract the model ID from the package name
        String[] directories = predictor.getClass().getPackage().getName().split("[\\.]");
        this.modelId = directories[directories.length-1].substring(2);  // Strip of "dr" prefix, leaving the ID.
    }

    /**
     * Keys that sanitize to an unknown name are skipped. Two keys that sanitize to the same
     * feature throw. Every declared feature must appear, or the call throws after the loop.
     */
    protected Row extractFeatures(final Map<String, ?> row) {
        final double[] doubleFeatures = new double[this.numDoubles];
        final String[] stringFeatures = new String[this.numStrings];
        // Starts with every feature and drops each one found, so whatever remains after the loop
        // was absent from the input.
        final Set<String> featuresMissing = new HashSet<>(this.features.keySet());
        final Map<String, String> featuresMapping = new HashMap<>();
        for (final String feature: row.keySet()) {
            final String sanitizedFeature = this.sanitize(feature);
            if (!this.features.containsKey(sanitizedFeature)) {
                // Ignore unsupported features
                continue;
            }
            // featuresMapping remembers which raw key claimed each sanitized name, so the error
            // message can name both colliding keys.
            if (featuresMapping.containsKey(sanitizedFeature)) {
                throw new IllegalArgumentException("Feature=[" + feature + "] conflicts with name=[" + featuresMapping.get(sanitizedFeature) + "], as both pre-processed to [" + sanitizedFeature + "].");
            }
            featuresMapping.put(sanitizedFeature, feature);
            featuresMissing.remove(sanitizedFeature);
            final int featureIndex = this.featuresIndexes.get(sanitizedFeature);
            final Object inputValue = row.get(feature);
            // The combined index picks the slot: a Row.d position below numDoubles, otherwise a
            // Row.s position after subtracting numDoubles. A null text value is stored as an empty
            // string.
            if (featureIndex < this.numDoubles) {
                doubleFeatures[featureIndex] = this.getDoubleValue(sanitizedFeature, inputValue);
            } else {
                if (inputValue == null || (inputValue instanceof String)) {
                    stringFeatures[featureIndex - this.numDoubles] = inputValue != null ? (String) inputValue : "";
                } else {
                    throw new IllegalArgumentException("Feature ["+ sanitizedFeature +"] expected to be String, while received value of type [" + inputValue.getClass().getName() + "]");
                }
            }
        }
        if (!featuresMissing.isEmpty()) {
            // Names at most five missing features, in the HashSet's iteration order. For example,
            // 7 missing features produce 5 comma-separated names.
            final int minNumberToReport = 5;
            final int maxIndex = Math.min(minNumberToReport, featuresMissing.size());
            final Iterator<String> featuresMissingIterator = featuresMissing.iterator();
            final StringBuilder sb = new StringBuilder("Could not find values of the features [");
            for (int sequenceIndex=0; sequenceIndex<maxIndex; sequenceIndex++) {
                sb.append(featuresMissingIterator.next());
                if (sequenceIndex<(maxIndex-1)) {
                    sb.append(",");
                }
            }
            sb.append("].");
            throw new IllegalArgumentException(sb.toString());
        }
        final Row result = new Row();
        result.d = doubleFeatures;
        result.s = stringFeatures;
        return result;
    }

    /**
     * Positional variant: the i-th element fills the i-th feature in the combined order, numeric
     * conversion included.
     */
    protected Row extractFeatures(final Iterable<?> row) {
        final double[] doubleFeatures = new double[this.numDoubles];
        final String[] stringFeatures = new String[this.numStrings];
        int featureIndex=0;
        for (final Object feature: row) {
            String featureName = null;
            if (featureIndex < this.numDoubles) {
                // The name is needed only to convert the value and to label error messages.
                featureName = this.predictor.get_double_predictors()[featureIndex];
                doubleFeatures[featureIndex] = this.getDoubleValue(featureName, feature);
            } else {
                featureName = this.predictor.get_string_predictors()[featureIndex-this.numDoubles];
                if(feature==null || (feature instanceof String)) {
                    stringFeatures[featureIndex-this.numDoubles] = feature != null ? (String)feature : "";
                }
                else{
                    throw new IllegalArgumentException("Feature [" + featureName +"] expected to be String, while received value of type[" + feature.getClass().getName() + "]");
                }
            }
            featureIndex++;
        }
        // Checked after the loop. For example, 3 values for 5 features ends with featureIndex 3 <
        // 5, so the call throws.
        if (featureIndex < this.features.size()){
            throw new IllegalArgumentException("Some feature values are missing.");
        } else {
            final Row result = new Row();
            result.d = doubleFeatures;
            result.s = stringFeatures;
            return result;
        }
    }

    /**
     * Each non-empty name goes through InputUtils once and is then served from the cache.
     * putIfAbsent keeps the first stored result when two threads sanitize the same name at once.
     */
    protected String sanitize(final String name) {
        if (name.isEmpty()) {
            return this.getDefaultEmptyCollumnName();
        }
        if(sanitizedFeaturesCache.containsKey(name)){
            return sanitizedFeaturesCache.get(name);
        }
        String sanitized = InputUtils.getSanitizedColumnName(name);
        sanitizedFeaturesCache.putIfAbsent(name, sanitized);
        return sanitized;
    }

    /**
     * Conversion order is: null becomes NaN, any Number is widened, and a Boolean becomes 1.0 or
     * 0.0. For a String, an empty or listed missing label becomes NaN, "true" or "false" in any
     * case becomes 1.0 or 0.0, and anything else goes to Double.parseDouble. For example, "Inf"
     * gives NaN because it is listed, "Infinity" parses to positive infinity, and "abc" throws
     * naming the feature.
     */
    protected Double getDoubleValue(final String featureName, final Object value) {
        if (value == null) {
            return Double.NaN;
        } else if (value instanceof Number) {
            return ((Number)value).doubleValue();
        } else if (value instanceof Boolean) {
            return (Boolean)value ? 1.0 : 0.0;
        } else if (value instanceof String){
            final Set<String> nullLabels = this.getDoubleMissingValuesLabels();
            if ( ((String) value).isEmpty() || nullLabels.contains(value)){
                return Double.NaN;
            }
            else if ("true".equalsIgnoreCase((String)value)){
                return 1.0;
            }
            else if ("false".equalsIgnoreCase((String)value)){
                return 0.0;
            }
            else {
                try {
                    return Double.parseDouble((String) value);
                } catch (NumberFormatException nfe) {
                    throw new IllegalArgumentException("Could not parse numeric value of the feature=[" + featureName + "] from string=[" + value + "].");
                }
            }
        } else {
            // Unknown type
            throw new IllegalArgumentException("Feature [" + featureName + "] should be a number while value=[" + value + "] of type=[" + value.getClass() + "] was received.");
        }
    }

    /**
     * Protected, so a subclass can substitute its own label for empty column names.
     */
    protected String getDefaultEmptyCollumnName() {
        return DEFAULT_EMPTY_COLUMN_NAME;
    }

    /**
     * Protected, so a subclass can supply a different missing-value set.
     */
    protected Set<String> getDoubleMissingValuesLabels() {
        return DEFAULT_NULL_SET;
    }

    /**
     * Finds a declared field of any visibility by walking up the superclass chain. Returns null
     * once the chain ends without a match.
     */
    protected Field getField(Class clazz, String fieldName){
        try {
            return  clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException fieldMismatchError){
            Class superClass = clazz.getSuperclass();
            if (superClass == null) {
                return null;
            }
            else {
                return getField(superClass, fieldName);
            }
        }
    }

    /**
     * Reads the specification version of the class's package and uses 1.0.0 when none is set. The
     * string is lowercased first, so a "-SNAPSHOT" suffix is also dropped.
     */
    private static Version checkClassVersion(Class drModelClass){
        Version version = new Version("1.0.0");
        Package modelPackage = drModelClass.getPackage();
        String specVersion = modelPackage.getSpecificationVersion();
        if (specVersion != null){
            specVersion = specVersion.toLowerCase();
            if (specVersion.contains("-snapshot"))
                specVersion = specVersion.replace("-snapshot", "");
            version = new Version(specVersion);
        }
        return version;
    }

    /**
     * A newer model major version throws. A newer minor version within the same major prints a
     * warning to standard error. Build numbers are ignored. For example, 1.2.0 here against a
     * 1.3.5 model warns, and against 2.0.0 it throws.
     */
    private static void checkModelsCompatibility(Class drModelClass) throws IllegalAccessException {
        Version interfaceVersion = checkClassVersion(PredictorBase.class);
        Version modelVersion = checkClassVersion(drModelClass);
        String warning = "Your model version is newer than your dorralin-prediction version. Please, update your dorralin-prediction to version: " + modelVersion;
        if (interfaceVersion.major<modelVersion.major) {
            throw new IllegalAccessException(warning);
        }else if ((interfaceVersion.major==modelVersion.major) && (interfaceVersion.minor < modelVersion.minor)){
            System.err.println("Warning: "+warning);
        }
    }

    /**
     * Parses dot-separated integers into major, minor and build, with absent parts set to 0; for
     * example, "2.5" gives 2.5.0. A non-numeric part makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static class Version{
        public int major;
        public int minor;
        public int build;

        public Version(String version){
            String[] parts = version.split("\\.");
            this.major = parts.length!=0 ? Integer.parseInt(parts[0]) : 0;
            this.minor = parts.length>=2 ? Integer.parseInt(parts[1]) : 0;
            this.build = parts.length>=3 ? Integer.parseInt(parts[2]) : 0;
        }

        @Override
        public String toString() {
            return major + "." + minor + "." + build;
        }
    }
}
