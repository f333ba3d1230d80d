package com.dorralin.prediction;

import java.util.Map;

/**
 * Predictor for classification project.
 */
public interface IClassificationPredictor extends IPredictorInfo,
    IEventProvider<ClassificationScoreEventInfo>{

    /**
     * Scores model on a row of data.
     * @return  classification score, map of label to probability value
     */
    Map<String, Double> score(Map<String, ?> row);

    /**
     * Scores model on a row of data (internal representation).
     * @return  classification score, map of label to probability value
     */
    Map<String, Double> score(Iterable<?> row);

    /**
     * Returns class labels.
     * @return class labels
     */
    String[] getClassLabels();

    /**
     * Scores a row as score does, through the model's own explanation method, with the model's
     * default explanation parameters.
     */
    Score<Map<String, Double>> scoreWithExplanations(Map<String, ?> row);

    Score<Map<String, Double>> scoreWithExplanations(Iterable<?> row);

    Score<Map<String, Double>> scoreWithExplanations(Map<String, ?> row, ExplanationParams predictionExplanationParams);

    Score<Map<String, Double>> scoreWithExplanations(Iterable<?> row, ExplanationParams predictionExplanationParams);
}
