package com.dorralin.prediction;

import java.util.Map;

/**
 * Old-style classification model: a probability for each class label.
 */
public interface MulticlassPredictor extends Predictor {
    /**
     * In DRModel, the map's iteration order puts the more likely label first.
     */
    Map<String, Double> classificationScore(Row r) throws Exception;
}
