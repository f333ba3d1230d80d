/*
 * Finds compiled models and wraps them in the regression or classification adapters. Discovery
 * uses ServiceLoader for Predictor and MulticlassPredictor on the given loader, or on the thread's
 * context loader, and chains the two lazy iterators so that regression models come first. Each
 * model is wrapped only when next() reaches it. Lookup by id instead loads a single class by
 * naming convention and wraps a new instance of it.
 */
package com.dorralin.prediction.compatible;

import com.dorralin.prediction.MulticlassPredictor;
import com.dorralin.prediction.Predictor;

import java.util.Iterator;
import java.util.ServiceLoader;

public class Predictors {

    public static <T extends IPredictorInfo> T getPredictor() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return getPredictor(classLoader);
    }

    /**
     * Requires exactly one discovered model: finding none throws, and finding two or more throws.
     * Only the first model is wrapped, because the second is only probed with hasNext.
     */
    public static <T extends IPredictorInfo> T getPredictor(ClassLoader classLoader) {
        Iterator<IPredictorInfo> allPredictors = getAllPredictors(classLoader);
        if (!allPredictors.hasNext()) {
            throw new UnsupportedOperationException("Could not find any DorraLin models in the classpath.");
        }
        IPredictorInfo predictor = allPredictors.next();
        if (allPredictors.hasNext()) {
            throw new UnsupportedOperationException("More than one DorraLin model detected. " +
                    "Please specify the model id using Predictors.getPredictor(String modelId)");
        }
        // This cast is unchecked, so a caller expecting the wrong interface gets
        // ClassCastException at its own assignment rather than here.
        return (T) predictor;
    }


    public static <T extends IPredictorInfo> T getPredictor(String modelId) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return getPredictor(modelId, classLoader);
    }

    /**
     * Loads the class by naming convention, e.g. id "123" gives
     * com.dorralin.prediction.dr123.DRModel. Instantiation failures lose their cause.
     */
    public static <T extends IPredictorInfo> T getPredictor(String modelId, ClassLoader classLoader) {
        try {
            // Passing true initializes the class, so its static initializers run during lookup. A
            // ClassNotFoundException becomes IllegalArgumentException; any other failure goes to
            // the second catch.
            Class<?> modelClass = Class.forName(String.format("com.dorralin.prediction.dr%s.DRModel", modelId), true, classLoader);
            return Predictors.wrapOldInterface(modelClass.newInstance());
        } catch (ClassNotFoundException exception) {
            throw new IllegalArgumentException("Cannot find a predictor with the " + modelId + " ID.");
        } catch (Exception instantiationException) {
            throw new UnsupportedOperationException("Model with model id=[" + modelId + "] could not be instantiated");
        }
    }

    public static Iterator<IPredictorInfo> getAllPredictors() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return getAllPredictors(loader);
    }

    public static Iterator<IPredictorInfo> getAllPredictors(ClassLoader classLoader) {

        // A loader that supplies no providers of either kind yields an empty iterator.
        return generateFlatIterator(
                wrapRegressionPredictors(load(Predictor.class, classLoader)),
                wrapClassificationPredictors(load(MulticlassPredictor.class, classLoader)));

    }


    private static Iterator<IClassificationPredictor> wrapClassificationPredictors(final Iterator<MulticlassPredictor> multiclassPredictors) {
        return new Iterator<IClassificationPredictor>() {
            @Override
            public boolean hasNext() {
                return multiclassPredictors.hasNext();
            }

            @Override
            public IClassificationPredictor next() {
                return wrapOldInterface(multiclassPredictors.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("This operation is not allowed");
            }
        };
    }

    private static Iterator<IRegressionPredictor> wrapRegressionPredictors(final Iterator<Predictor> regressionPredictors) {
        return new Iterator<IRegressionPredictor>() {
            @Override
            public boolean hasNext() {
                return regressionPredictors.hasNext();
            }

            @Override
            public IRegressionPredictor next() {
                return wrapOldInterface(regressionPredictors.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("This operation is not allowed");
            }
        };
    }

    private static <T> Iterator<T> load(Class<T> clazz, ClassLoader classLoader) {
        return ServiceLoader.load(clazz, classLoader).iterator();
    }

    private static Iterator<IPredictorInfo> generateFlatIterator(final Iterator<IRegressionPredictor> firstIterator, final Iterator<IClassificationPredictor> secondIterator) {

        return new Iterator<IPredictorInfo>() {
            @Override
            public boolean hasNext() {
                return firstIterator.hasNext() || secondIterator.hasNext();
            }

            @Override
            public IPredictorInfo next() {

                // Rechecking the first iterator on every call means it switches to the second only
                // once the first is exhausted. Calling next after both are empty defers to the
                // second iterator's own exhaustion error.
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

    /**
     * MulticlassPredictor is tested first, so it takes the classification path. Any other object
     * is cast to Predictor, and one that is neither fails with ClassCastException.
     */
    private static <NewT extends IPredictorInfo> NewT wrapOldInterface(Object old) {
        if (old instanceof MulticlassPredictor)
            return (NewT) new ClassificationPredictorImpl((MulticlassPredictor)old);
        else
            return (NewT) new RegressionPredictorImpl((Predictor)old);
    }
}
