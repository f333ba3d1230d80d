/*
 * Each public lookup uses the calling thread's context class loader unless one is given, and goes
 * through getAllPredictors. getAllPredictors asks ServiceLoader for three legacy interfaces in
 * turn and chains the results into one lazy iterator. Each element is wrapped only when it is
 * reached: a wrapper class is found by name in a fixed package and built through its constructor
 * that takes the legacy type. getPredictor without an id requires exactly one model on the
 * classpath, while the id variant scans every model.
 */
package com.dorralin.prediction;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds DorraLin models on the classpath through ServiceLoader and wraps each old-style predictor
 * in its newer interface.
 */
public class Predictors {

  /**
   * Because the context class loader is used, which models are found depends on how the calling
   * thread is set up.
   */
  public static <T extends IPredictorInfo> T getPredictor() {
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    return getPredictor(classLoader);
  }

  public static <T extends IPredictorInfo> T getPredictor(ClassLoader classLoader) {
    Iterator<IPredictorInfo> iterator = getAllPredictors(classLoader);
    // Zero models and more than one model both fail. The check stops after the second element, so
    // at most two providers are wrapped here.
    if (!iterator.hasNext()) {
      throw new UnsupportedOperationException("Could not find any DorraLin models in the classpath.");
    }
    IPredictorInfo predictor = iterator.next();
    if (iterator.hasNext()) {
      throw new UnsupportedOperationException("More than one DorraLin model detected. Please specify the model id using Predictors.getPredictor(String modelId)");
    }
    // The cast is unchecked, so a mismatch with the caller's expected type shows up as a
    // ClassCastException at the call site, not here.
    return (T)predictor;
  }

  public static <T extends IPredictorInfo> T getPredictor(String modelId) {
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    return getPredictor(modelId, classLoader);
  }

  public static <T extends IPredictorInfo> T getPredictor(String modelId, ClassLoader classLoader) {
    Iterator<IPredictorInfo> iterator = getAllPredictors(classLoader);
    IPredictorInfo result = null;
    // The loop does not stop at a match, so every predictor is wrapped and, with duplicate ids,
    // the last match wins. A null modelId never matches and leads to the IllegalArgumentException
    // below.
    while (iterator.hasNext()) {
      IPredictorInfo current = iterator.next();
      if (current.getModelId().equals(modelId)) {
        result = current;
      }
    }
    if (result == null) {
      throw new IllegalArgumentException("Could not load model " + modelId + ". Make sure you added .jar file with the model to the classpath. This issue may also happen if you are trying to use old DorraLin model. In this case, use Predictors class from com.dorralin.prediction.compatible package to load your model.");
    }
    return (T)result;
  }

  public static Iterator<IPredictorInfo> getAllPredictors() {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return getAllPredictors(loader);
  }

  /**
   * Regression implementations come first, then multiclass, then time series, and the nested flat
   * iterators keep that order. Nothing is loaded or wrapped until the returned iterator is
   * advanced.
   */
  public static Iterator<IPredictorInfo> getAllPredictors(ClassLoader classLoader) {
    Iterator<IPredictorInfo> result = wrapPredictors(load(Predictor.class, classLoader), Predictor.class, "RegressionPredictorImpl", classLoader);
    result = generateFlatIterator(result, wrapPredictors(load(MulticlassPredictor.class, classLoader), MulticlassPredictor.class, "ClassificationPredictorImpl", classLoader));
    result = generateFlatIterator(result, wrapPredictors(load(TimeSeriesPredictor.class, classLoader), TimeSeriesPredictor.class, "TimeSeriesRegressionPredictorImpl", classLoader));

    return result;
  }

  /**
   * Wrapping is deferred to next(), so reflection failures in wrapOldInterface appear during
   * iteration rather than when this adapter is created.
   */
  private static <T extends Predictor> Iterator<IPredictorInfo> wrapPredictors(Iterator<T> predictors, Class<T> oldInterface, final String wrapperName, final ClassLoader classLoader) {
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
   * ServiceLoader reads and instantiates providers lazily as its iterator advances.
   */
  private static <T> Iterator<T> load(Class<T> clazz, ClassLoader classLoader) {
    return ServiceLoader.load(clazz, classLoader).iterator();
  }

  /**
   * Yields everything from the first iterator and then everything from the second. Once both are
   * exhausted, next() falls through to the second iterator, whose own behaviour when empty
   * applies.
   */
  private static Iterator<IPredictorInfo> generateFlatIterator(final Iterator<IPredictorInfo> firstIterator, final Iterator<IPredictorInfo> secondIterator) {
    return new Iterator<IPredictorInfo>() {
      @Override
      public boolean hasNext() {
        return firstIterator.hasNext() || secondIterator.hasNext();
      }

      @Override
      public IPredictorInfo next() {
        if (firstIterator.hasNext()) return firstIterator.next();
        return secondIterator.next();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException("This operation is not allowed");
      }
    };
  }

  /**
   * The wrapper class name joins the fixed package with wrapperName. For example,
   * "ClassificationPredictorImpl" resolves to the class of that name in the model package shown
   * below, and the class is initialized on load.
   */
  private static <OldT extends Predictor> IPredictorInfo wrapOldInterface(OldT old, Class<OldT> oldPredictorClass, String wrapperName, ClassLoader classLoader) {
    try {
      String packageName = "com.dorralin.prediction.dr6060a59d25d7713fb693dab3";
      String className = String.format("%s.%s", packageName, wrapperName);
      Class<?> clazz = Class.forName(className, true, classLoader);
      // The constructor must take exactly the legacy interface type. setAccessible is needed
      // because wrapper constructors can be package-private, as in ClassificationPredictorImpl.
      Constructor<?> constructor = clazz.getDeclaredConstructor(oldPredictorClass);
      constructor.setAccessible(true);
      return (IPredictorInfo) constructor.newInstance(oldPredictorClass.cast(old));
    }
    catch (Exception exception) {
      throw new UnsupportedOperationException("Could not instantiate prediction model. This issue may also happen if you are trying to use old DorraLin model. In this case, use Predictors class from com.dorralin.prediction.compatible package to load your model.)", exception);
    }
  }

  /**
   * Fixed string keys. OFFSET, EXPOSURE, TARGET, FDW, FW, DATE_FORMAT, TIME_STEP and
   * DATE_INDEX_FIELD repeat values that are also declared in BP.
   */
  public static class Constants {
      public static final String MODEL_ID               = "Model-ID";
      public static final String PROJECT_ID             = "Project-ID";
      public static final String PROJECT_NAME           = "Project-Name";
      public static final String TARGET                 = "Target-Name";
      public static final String OFFSET                 = "Offset";
      public static final String EXPOSURE               = "Exposure";
      public static final String FEATURE_LISTS          = "Feature-Lists";
      public static final String MODEL_TYPE             = "Model-Type";
      public static final String PROJECT_CREATION_TIME  = "Project-Creation-Time";
      public static final String DATASET_NAME           = "Dataset-Name";
      public static final String TRAING_SET_PERCENTAGE  = "Training-Set-Percentage";
      public static final String MODEL_NAME             = "Model-Name";
      public static final String POSITIVE_CLASS         = "Positive-Class";
      public static final String NEGATIVE_CLASS         = "Negative-Class";
      public static final String CLASS_LABELS           = "Class-Labels";
      public static final String DATE_FORMAT            = "Date-Format";
      public static final String TIME_STEP              = "Time-Step";
      public static final String DATE_INDEX_FIELD       = "Date-Index-Field";
      public static final String FDW                    = "Feature-Derivation-Window";
      public static final String FW                     = "Forecast-Window";
      public static final String SERIES_ID_COLUMN       = "Series-ID-Column";
      public static final String IS_TIME_SERIES         = "Is-Time-Series";
      public static final String METRIC                 = "Metric";
  }

}
