/*
 * Finds prediction models on a class loader through ServiceLoader and returns them under the newer
 * predictor interfaces. Three service types are looked up: regression first, then multiclass, then
 * time series. Each implementation found is wrapped by reflectively constructing a companion class
 * with a fixed name, such as ClassificationPredictorImpl, from the implementation's own package.
 * The three wrapped streams are chained into one lazy iterator, so providers are loaded and
 * wrapped only as it advances. Overloads without a loader use the current thread's context class
 * loader; getPredictor either demands exactly one model or picks one by matching getModelId.
 */
package com.dorralin.prediction;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Helper class that loads prediction models from classpath by model id.
 */
public class Predictors {
    /**
     * Loads a prediction model (only if 1 model detected).
     * @throws  UnsupportedOperationException
     */
    public static <T extends IPredictorInfo> T getPredictor() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return getPredictor(classLoader);
    }

    /**
     * Requires exactly one model across all three service types; only the first element is
     * wrapped, because the second check calls hasNext without next.
     */
    public static <T extends IPredictorInfo> T getPredictor(ClassLoader classLoader) {
        Iterator<IPredictorInfo> predictors = getAllPredictors(classLoader);

        if (!predictors.hasNext()) {
            throw new UnsupportedOperationException("Could not find any DorraLin models in the classpath.");
        }

        IPredictorInfo predictorInfo = predictors.next();
        if (predictors.hasNext()) {
            throw new UnsupportedOperationException("More than one DorraLin model detected. " +
                    "Please specify the model id using Predictors.getPredictor(String modelId)");
        }

        // This cast is unchecked, so a mismatch between T and the wrapper's real type surfaces as
        // a ClassCastException at the caller's assignment, not here.
        return (T) predictorInfo;
    }

    /**
     * Loads a prediction model by model id.
     * @throws  IllegalArgumentException
     */
    public static <T extends IPredictorInfo> T getPredictor(String modelId) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return getPredictor(modelId, classLoader);
    }

    /**
     * Loads a prediction model by model id.
     * @throws  IllegalArgumentException
     */
    public static <T extends IPredictorInfo> T getPredictor(String modelId, ClassLoader classLoader) {
        // Every provider is wrapped while scanning, even after a match, so a wrapping failure for
        // any of them aborts the lookup; when several share the id, the last one seen wins.
        Iterator<IPredictorInfo> predictors = getAllPredictors(classLoader);

        IPredictorInfo result = null;
        while (predictors.hasNext()) {
            IPredictorInfo predictorAtomic = predictors.next();
            // equals is called on the wrapper's id, so a null requested id cannot match and ends
            // in the IllegalArgumentException below.
            if (predictorAtomic.getModelId().equals(modelId)) {
                result = predictorAtomic;
            }
        }

        if (result == null) {
            throw new IllegalArgumentException("Could not load model " + modelId +
                ". Make sure you added .jar file with the model to the classpath. " +
                "This issue may also happen if you are trying to use old DorraLin " +
                "model. In this case, use Predictors class from " +
                "com.dorralin.prediction.compatible package to load your model.");
        }

        return (T) result;
    }

    /**
     * Returns all predictors from classpath.
     * @return Iterator of predictors
     */
    public static Iterator<IPredictorInfo> getAllPredictors() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return getAllPredictors(loader);
    }

    public static Iterator<IPredictorInfo> getAllPredictors(ClassLoader classLoader) {
        // Each wrapper name must exist as a class in the same package as the provider
        // implementation it wraps.
        Iterator<IPredictorInfo> result = wrapPredictors(load(Predictor.class, classLoader),
                Predictor.class, "RegressionPredictorImpl", classLoader);
        // Chaining is nested, ((regression then multiclass) then time series), which fixes the
        // order every caller sees.
        result = generateFlatIterator(result, wrapPredictors(load(MulticlassPredictor.class, classLoader),
                MulticlassPredictor.class, "ClassificationPredictorImpl", classLoader));
        result = generateFlatIterator(result, wrapPredictors(load(TimeSeriesPredictor.class, classLoader),
                TimeSeriesPredictor.class, "TimeSeriesRegressionPredictorImpl", classLoader));

        return result;
    }

    /**
     * hasNext only delegates, so nothing is wrapped until next is called; remove is refused.
     */
    private static <T extends Predictor> Iterator<IPredictorInfo> wrapPredictors(
            final Iterator<T> predictors, final Class<T> oldInterface, final String wrapperName, final ClassLoader classLoader) {
        return new Iterator<IPredictorInfo>() {
            @Override
            public boolean hasNext() {
                return predictors.hasNext();
            }

            @Override
            public IPredictorInfo next() {
                return wrapOldInterface(predictors.next(), oldInterface, wrapperName, classLoader);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("This operation is not allowed");
            }
        };
    }

    /**
     * ServiceLoader iterators are lazy: hasNext locates the next provider and next instantiates
     * it.
     */
    private static <T> Iterator<T> load(Class<T> clazz, ClassLoader classLoader) {
        return ServiceLoader.load(clazz, classLoader).iterator();
    }

    /**
     * Drains firstIterator fully before touching secondIterator; once both are exhausted, next
     * falls through to secondIterator.next() and throws whatever that throws.
     */
    private static Iterator<IPredictorInfo> generateFlatIterator(
        final Iterator<IPredictorInfo> firstIterator, final Iterator<IPredictorInfo> secondIterator) {
        return new Iterator<IPredictorInfo>() {
            @Override
            public boolean hasNext() {
                return firstIterator.hasNext() || secondIterator.hasNext();
            }

            @Override
            public IPredictorInfo next() {
                if (firstIterator.hasNext()) {
                    return firstIterator.next();
                }

                return secondIterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("This operation is not allowed");
            }
        };
    }

    private static <OldT extends Predictor> IPredictorInfo wrapOldInterface(
            OldT oldPredictor, Class<OldT> oldPredictorClass, String wrapperName, ClassLoader classLoader) {
        try {
            String packageName = oldPredictor.getClass().getPackage().getName();
            // Example: a provider class in com.dorralin.prediction.dr5f46b3719c3324244fb7c447 with
            // wrapperName ClassificationPredictorImpl resolves to
            // com.dorralin.prediction.dr5f46b3719c3324244fb7c447.ClassificationPredictorImpl.
            String className = String.format("%s.%s", packageName, wrapperName);

            // The class is loaded and initialized through the given loader, so the wrapper must be
            // visible from that loader.
            Class<?> clazz = Class.forName(className, true, classLoader);
            // The wrapper needs a constructor taking exactly the old interface type, e.g.
            // ClassificationPredictorImpl(MulticlassPredictor); setAccessible is required because
            // that constructor is package-private.
            Constructor<?> constructor = clazz.getDeclaredConstructor(oldPredictorClass);
            constructor.setAccessible(true);
            return (IPredictorInfo) constructor.newInstance(oldPredictorClass.cast(oldPredictor));
        } catch (Exception exception) {
            // Any reflection or constructor failure, including a failed cast, is rethrown as
            // UnsupportedOperationException with the cause kept.
            throw new UnsupportedOperationException("Could not instantiate prediction model. " +
                    "This issue may also happen if you are trying to use old DorraLin " +
                    "model. In this case, use Predictors class from " +
                    "com.dorralin.prediction.compatible package to load your model.)", exception);
        }
    }

    /**
     * Metadata key strings; BP repeats the same values for the offset, exposure and target keys
     * and for the time-series keys.
     */
    public static class Constants {
        public static final String MODEL_ID = "Model-ID";
        public static final String PROJECT_ID = "Project-ID";
        public static final String PROJECT_NAME = "Project-Name";
        public static final String TARGET = "Target-Name";
        public static final String OFFSET = "Offset";
        public static final String EXPOSURE = "Exposure";
        public static final String FEATURE_LISTS = "Feature-Lists";
        public static final String MODEL_TYPE = "Model-Type";
        public static final String PROJECT_CREATION_TIME = "Project-Creation-Time";
        public static final String DATASET_NAME = "Dataset-Name";
        public static final String TRAING_SET_PERCENTAGE = "Training-Set-Percentage";
        public static final String MODEL_NAME = "Model-Name";
        public static final String POSITIVE_CLASS = "Positive-Class";
        public static final String NEGATIVE_CLASS = "Negative-Class";
        public static final String CLASS_LABELS = "Class-Labels";
        public static final String DATE_FORMAT = "Date-Format";
        public static final String TIME_STEP = "Time-Step";
        public static final String DATE_INDEX_FIELD = "Date-Index-Field";
        public static final String FDW = "Feature-Derivation-Window";
        public static final String FW = "Forecast-Window";
        public static final String SERIES_ID_COLUMN = "Series-ID-Column";
        public static final String IS_TIME_SERIES = "Is-Time-Series";
    }
}
