/*
 * Adapts a legacy MulticlassPredictor to IClassificationPredictor, using the predictor, id,
 * features, model info and score event held by PredictorBase. Each score call times feature
 * extraction plus model scoring and then publishes a ScoreEventInfo. The Iterable overloads first
 * convert the row to a map where that is needed. Explanations and class labels are not part of the
 * legacy interface, so they are reached by reflection: a method looked up by name, and a field
 * read from the model instance.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.prediction.ClassificationScoreEventInfo;
import com.dorralin.prediction.Event;
import com.dorralin.prediction.ExplanationParams;
import com.dorralin.prediction.IClassificationPredictor;
import com.dorralin.prediction.IPredictorInfo;
import com.dorralin.prediction.MulticlassPredictor;
import com.dorralin.prediction.Row;
import com.dorralin.prediction.Score;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

class ClassificationPredictorImpl
  extends PredictorBase<MulticlassPredictor,ClassificationScoreEventInfo>
  implements IClassificationPredictor, Serializable
{
  /**
   * Null until the first getClassLabels call, then cached.
   */
  private String[] classLabels;

  /**
   * Package-private; Predictors.wrapOldInterface reaches it by reflection.
   */
  ClassificationPredictorImpl(MulticlassPredictor predictor) {
    super(predictor);
  }

  @Override
  public Map<String, Double> score(Map<String, ?> row) {
    try {
      // The measured time covers extraction and scoring but not event dispatch.
      long start = System.nanoTime();
      Row rowToScore = extractFeatures(row);
      Map<String, Double> proba = predictor.classificationScore(rowToScore);
      Duration duration = Duration.ofNanos(System.nanoTime() - start);
      // The event is built on every call here, even when nobody subscribes.
      sendScoreInfo(new ScoreEventInfo(this, row, proba, duration));
      return proba;
    } catch (IllegalArgumentException exception) {
      throw new IllegalArgumentException(exception);
    } catch (Exception exception) {
      throw new UnsupportedOperationException("Scoring failed", exception);
    }
  }

  @Override
  public Map<String, Double> score(Iterable<?> row) {
    try {
      long start = System.nanoTime();
      Row rowToScore = extractFeatures(row);
      Map<String, Double> proba = predictor.classificationScore(rowToScore);
      Duration duration = Duration.ofNanos(System.nanoTime() - start);
      // The row is converted to a map only if someone is subscribed, which avoids that work
      // otherwise.
      if (!scoreEvent.getSubscribers().isEmpty()) {
        sendScoreInfo(new ScoreEventInfo(this, extractFeaturesMap(row), proba, duration));
      }
      return proba;
    } catch (IllegalArgumentException exception) {
      throw new IllegalArgumentException(exception);
    } catch (Exception exception) {
      throw new UnsupportedOperationException("Scoring failed", exception);
    }
  }

  @Override
  public Score<Map<String, Double>> scoreWithExplanations(Map<String, ?> row) {
    return scoreWithExplanations(row, null);
  }

  @Override
  public Score<Map<String, Double>> scoreWithExplanations(Iterable<?> row) {
    return scoreWithExplanations(extractFeaturesMap(row), null);
  }

  @Override
  public Score<Map<String, Double>> scoreWithExplanations(Map<String, ?> row, ExplanationParams predictionExplanationParams) {
    // A null argument falls back to the model's default explanation parameters.
    if (predictionExplanationParams == null) {
      predictionExplanationParams = getDefaultPredictionExplanationParams();
    }
    String explanationsMethod = "scoreClassificationWithExplanations";
    // Extraction happens outside the try, so its exceptions reach the caller unwrapped.
    Row features = extractFeatures(row);
    try {
      // Calls the model's scoreClassificationWithExplanations(Row, ExplanationParams) reflectively
      // and casts the result without a check.
      return (Score<Map<String, Double>>)getPredictorMethod(explanationsMethod, Row.class, ExplanationParams.class)
        .invoke(predictor, features, predictionExplanationParams);
    } catch(UnsupportedOperationException e) {
      throw new UnsupportedOperationException(e);
    } catch (InvocationTargetException e) {
      // The model's own UnsupportedOperationException arrives wrapped by invoke.
      throw e.getCause() instanceof UnsupportedOperationException ? new UnsupportedOperationException(e.getCause()) : new RuntimeException(e);
    } catch (Exception e) {
      // Any other reflective failure is rethrown as a RuntimeException.
      throw new RuntimeException(e);
    }
  }

  @Override
  public Score<Map<String, Double>> scoreWithExplanations(Iterable<?> row, ExplanationParams predictionExplanationParams) {
    return scoreWithExplanations(extractFeaturesMap(row), predictionExplanationParams);
  }

  @Override
  public String[] getClassLabels() {
    // The first call reads the labels and caches them under a lock; later calls skip the lock. The
    // cached array itself is returned, not a copy.
    if(null == classLabels) {
      synchronized(this) {
        if(null == classLabels) {
          classLabels = retrieveClassLabels();
        }
      }
    }
    return classLabels;
  }

  @Override
  public String getModelId() {
    return modelId;
  }

  @Override
  public LinkedHashMap<String, Class> getFeatures() {
    return features;
  }

  /**
   * Reports the interface type, not this implementation class.
   */
  @Override
  public Class<?> getPredictorClass() {
    return IClassificationPredictor.class;
  }


  @Override
  public ExplanationParams getDefaultPredictionExplanationParams() {
    return super.getDefaultParams();
  }

    @Override
    public Map<String, String> getModelInfo() {
        return modelInfo;
    }


    /**
     * A null from getField means no field named classLabels was found, and both that case and an
     * access failure end in the same UnsupportedOperationException.
     */
    private String[] retrieveClassLabels() {
    try {
      Field classLabelsField = getField(predictor.getClass(), "classLabels");
      if(classLabelsField == null){
        throw new UnsupportedOperationException("Class labels not available.");
      }
      classLabelsField.setAccessible(true);
      return (String[])classLabelsField.get(predictor);
    } catch (IllegalAccessException illegalAccessException) {
      throw new UnsupportedOperationException("Class labels not available.");
    }
  }

  @Override
  public Event<ClassificationScoreEventInfo> getScoreEvent() {
    return scoreEvent;
  }

  /**
   * Inner class carrying the input map, the class probabilities and the duration; the values are
   * stored by ScoreEventInfoBase.
   */
  private class ScoreEventInfo
    extends ScoreEventInfoBase<Map<String, ?>, Map<String, Double>>
    implements ClassificationScoreEventInfo
  {
    ScoreEventInfo(IPredictorInfo sender, Map<String, ?> input, Map<String, Double> output, Duration duration) {
      super(sender, input, output, duration);
    }

    @Override
    public Map<String, ?> getInput() {
      return input;
    }

    @Override
    public Map<String, Double> getOutput() {
      return output;
    }

    @Override
    public Duration getDuration() {
      return duration;
    }

    @Override
    public IPredictorInfo getSender() {
      return sender;
    }
  }
}
