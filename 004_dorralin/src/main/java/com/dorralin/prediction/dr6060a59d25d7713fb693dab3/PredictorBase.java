/*
 * The constructor fixes the feature order once: double predictors, then string predictors. It
 * records each name's type in features and its slot in featuresIndexes. Both extractFeatures
 * overloads fill an Object array in that slot order and pass it to toRow, which converts doubles
 * through getDoubleValue and type-checks strings. Named input is matched through sanitize, whose
 * results are cached per raw name. Subclasses build event info objects and pass them to
 * sendScoreInfo, which hands each one to the current subscribers of scoreEvent.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.prediction.Event;
import com.dorralin.prediction.EventHandler;
import com.dorralin.prediction.EventInfo;
import com.dorralin.prediction.ExplanationParams;
import com.dorralin.prediction.IPredictorInfo;
import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;
import com.dorralin.transform.util.InputUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Maps named or positional inputs onto the predictor's Row layout (doubles first, then strings,
 * in the predictor's own order) and publishes score events to subscribers.
 */
abstract class PredictorBase<PredictorT extends Predictor, EventInfoT extends EventInfo> implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final PredictorT predictor;
    protected final int numDoubles;
    protected final int numStrings;
    /**
     * Insertion order is the Row order, so iterating keySet gives doubles first, then strings.
     */
    protected final LinkedHashMap<String, Class> features = new LinkedHashMap<>();
    protected final Map<String, Integer> featuresIndexes = new HashMap<>();
    /**
     * Keyed by the raw input name and shared by every call, so each distinct name is sanitized
     * once.
     */
    protected final ConcurrentHashMap<String, String> sanitizedFeaturesCache = new ConcurrentHashMap<>();
    protected final String modelId;
    /**
     * From the predictor's get_model_info; null for a predictor that has none.
     */
    protected final Map<String, String> modelInfo;
    protected final ScoreEvent<EventInfoT> scoreEvent = new ScoreEvent<>();

    protected PredictorBase(PredictorT predictor) {
        this.predictor = predictor;
        // These sizes fix Row.d and Row.s; string values sit in the slots from numDoubles on.
        this.numDoubles = predictor.get_double_predictors().length;
        this.numStrings = predictor.get_string_predictors().length;
        // The counter runs on across both loops, so with 3 doubles and 2 strings the strings take
        // slots 3 and 4.
        int featureIndex = 0;
        for (String feature : predictor.get_double_predictors()) {
            features.put(feature, Double.class);
            featuresIndexes.put(feature, featureIndex++);
        }
        for (String feature : predictor.get_string_predictors()) {
            features.put(feature, String.class);
            featuresIndexes.put(feature, featureIndex++);
        }
        // The last package segment without its "dr" prefix.
        String[] directories = predictor.getClass().getPackage().getName().split("[.]");
        // For this package, dr6060a59d25d7713fb693dab3 gives 6060a59d25d7713fb693dab3.
        this.modelId = directories[directories.length - 1].substring(2);
        this.modelInfo = readModelInfo(predictor);
    }

    private static Map<String, String> readModelInfo(Predictor predictor) {
        try {
            // Looked up by reflection because Predictor declares no get_model_info. An
            // InvocationTargetException from a failing call is also a
            // ReflectiveOperationException, so it too yields null.
            return (Map<String, String>) predictor.getClass().getMethod("get_model_info").invoke(predictor);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Takes the input by name. Unknown keys are skipped, two keys that sanitize to the same name
     * are rejected, and every feature must be present.
     */
    protected Row extractFeatures(Map<String, ?> row) {
        Object[] values = new Object[features.size()];
        // Starts with every feature name and loses each one that is found.
        Set<String> featuresMissing = new HashSet<>(features.keySet());
        // Records which raw key claimed each sanitized name, so a conflict message can name both
        // keys.
        Map<String, String> featuresMapping = new HashMap<>();
        for (String feature : row.keySet()) {
            String sanitizedFeature = sanitize(feature);
            if (!features.containsKey(sanitizedFeature)) {
                continue;
            }
            if (featuresMapping.containsKey(sanitizedFeature)) {
                throw new IllegalArgumentException("Feature=[" + feature + "] conflicts with name=[" + featuresMapping.get(sanitizedFeature) + "], as both pre-processed to [" + sanitizedFeature + "].");
            }
            featuresMapping.put(sanitizedFeature, feature);
            featuresMissing.remove(sanitizedFeature);
            // A key that is present with a null value still counts as found; toRow turns it into
            // NaN or "".
            values[featuresIndexes.get(sanitizedFeature)] = row.get(feature);
        }
        if (!featuresMissing.isEmpty()) {
            // At most five names are listed.
            StringBuilder sb = new StringBuilder("Could not find values of the features [");
            Iterator<String> missing = featuresMissing.iterator();
            // Names come out in HashSet order, not feature order.
            for (int i = 0; i < Math.min(5, featuresMissing.size()); i++) {
                sb.append(i > 0 ? "," : "").append(missing.next());
            }
            throw new IllegalArgumentException(sb.append("].").toString());
        }
        return toRow(values);
    }

    /**
     * Takes the input by position, in feature order; too few or too many values are rejected.
     */
    protected Row extractFeatures(Iterable<?> row) {
        Object[] values = new Object[features.size()];
        int featureIndex = 0;
        for (Object value : row) {
            // Checked before storing, so the first extra value fails at once, even on an unbounded
            // Iterable.
            if (featureIndex >= values.length) {
                throw new IllegalArgumentException("More feature values than the " + values.length + " features.");
            }
            values[featureIndex++] = value;
        }
        if (featureIndex < values.length) {
            throw new IllegalArgumentException("Some feature values are missing.");
        }
        return toRow(values);
    }

    /**
     * Positional values keyed by feature name.
     */
    protected Map<String, ?> extractFeaturesMap(Iterable<?> row) {
        // Unlike extractFeatures, fewer values than features are accepted: the map just holds
        // fewer entries.
        Map<String, Object> result = new LinkedHashMap<>();
        Iterator<String> names = features.keySet().iterator();
        for (Object value : row) {
            if (!names.hasNext()) {
                throw new IllegalArgumentException("More feature values than the " + features.size() + " features.");
            }
            result.put(names.next(), value);
        }
        return result;
    }

    private Row toRow(Object[] values) {
        Row result = new Row();
        result.d = new double[numDoubles];
        result.s = new String[numStrings];
        // The names are only used in error messages.
        String[] doubleNames = predictor.get_double_predictors();
        String[] stringNames = predictor.get_string_predictors();
        for (int i = 0; i < numDoubles; i++) {
            // Reading values[i] relies on doubles taking the first numDoubles slots.
            result.d[i] = getDoubleValue(doubleNames[i], values[i]);
        }
        for (int i = 0; i < numStrings; i++) {
            Object value = values[numDoubles + i];
            // Numbers or other objects in a string slot are rejected, not converted with toString.
            if (!(value == null || value instanceof String)) {
                throw new IllegalArgumentException("Feature [" + stringNames[i] + "] expected to be String, while received value of type [" + value.getClass().getName() + "]");
            }
            // A null string becomes "", so later steps never see null.
            result.s[i] = value == null ? "" : (String) value;
        }
        return result;
    }

    protected String sanitize(String name) {
        // computeIfAbsent stores each raw name's sanitized result on first use.
        return sanitizedFeaturesCache.computeIfAbsent(name, InputUtils::getSanitizedColumnName);
    }

    /**
     * Null, empty and missing-value labels give NaN; booleans and "true"/"false" in any case give
     * 1 or 0; other text must parse as a number.
     */
    protected double getDoubleValue(String featureName, Object value) {
        if (value == null) {
            return Double.NaN;
        } else if (value instanceof Number) {
            // Number comes before Boolean and String, so Integer, Long and BigDecimal all go
            // through doubleValue.
            return ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1.0 : 0.0;
        } else if (value instanceof String) {
            String text = (String) value;
            if (text.isEmpty() || InputUtils.isNull(text)) {
                return Double.NaN;
            } else if ("true".equalsIgnoreCase(text)) {
                return 1.0;
            } else if ("false".equalsIgnoreCase(text)) {
                return 0.0;
            }
            try {
                // Double.parseDouble also takes forms such as "1e3", "NaN" and "Infinity", and
                // ignores surrounding whitespace.
                return Double.parseDouble(text);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Could not parse numeric value of the feature=[" + featureName + "] from string=[" + value + "].");
            }
        }
        // Reached for any other type, such as a Character or a Date.
        throw new IllegalArgumentException("Feature [" + featureName + "] should be a number while value=[" + value + "] of type=[" + value.getClass() + "] was received.");
    }

    protected void sendScoreInfo(EventInfoT info) {
        // Iteration over the CopyOnWriteArrayList sees a snapshot, so subscribing or unsubscribing
        // during handle does not change this round. An exception from one handler skips the
        // remaining handlers and reaches the caller.
        for (EventHandler<EventInfoT> handler : scoreEvent.getSubscribers()) {
            handler.handle(info);
        }
    }

    protected ExplanationParams getDefaultParams() {
        return new ExplanationParams();
    }

    protected Method getPredictorMethod(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included.
        return predictor.getClass().getMethod(name, parameterTypes);
    }

    /**
     * Walks up the class hierarchy; null when no class declares the field.
     */
    protected Field getField(Class<?> clazz, String fieldName) throws IllegalAccessException {
        // getDeclaredField sees fields of any access but only in that one class, hence the walk
        // through the superclasses.
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * Subscribers may be added, removed and notified from several threads at once.
     */
    static class ScoreEvent<T extends EventInfo> implements Event<T>, Serializable {
        /**
         * The same handler added twice is called twice. remove takes out one occurrence and
         * returns whether it found one.
         */
        private final CopyOnWriteArrayList<EventHandler<T>> subscribers = new CopyOnWriteArrayList<>();

        @Override
        public void subscribe(EventHandler<T> listener) {
            subscribers.add(listener);
        }

        @Override
        public boolean unsubscribe(EventHandler<T> listener) {
            return subscribers.remove(listener);
        }

        Collection<EventHandler<T>> getSubscribers() {
            return subscribers;
        }
    }

    /**
     * An inner, non-static class, so each instance also keeps a reference to its enclosing
     * PredictorBase.
     */
    class EventInfoBase {
        protected final IPredictorInfo sender;

        EventInfoBase(IPredictorInfo sender) {
            this.sender = sender;
        }
    }

    class ScoreEventInfoBase<InputT, OutputT> extends EventInfoBase {
        protected final InputT input;
        protected final OutputT output;
        protected final Duration duration;

        ScoreEventInfoBase(IPredictorInfo sender, InputT input, OutputT output, Duration duration) {
            super(sender);
            this.input = input;
            this.output = output;
            this.duration = duration;
        }
    }
}
