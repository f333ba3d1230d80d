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
}
