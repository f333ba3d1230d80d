/*
 * Adapts a plain Predictor to IRegressionPredictor. Each score call builds a Row with the
 * PredictorBase extractors and returns the model's single double result.
 */
package com.dorralin.prediction.compatible;

import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

class RegressionPredictorImpl extends PredictorBase<Predictor> implements IRegressionPredictor, Serializable {

    RegressionPredictorImpl(Predictor predictor) {
        super(predictor);
    }

    public double score(Map<String, ?> row) {
        Row rowToScore = extractFeatures(row);
        try {
            // Feature errors from extractFeatures, which runs before the try, surface as
            // IllegalArgumentException. Any exception thrown by the model itself becomes
            // UnsupportedOperationException.
            return predictor.score(rowToScore);
        } catch (Exception exception) {
            throw new UnsupportedOperationException("Scoring is unsuccessful");
        }
    }

    public double score(Iterable<?> row) {
        Row rowToScore = extractFeatures(row);
        try {
            return predictor.score(rowToScore);
        } catch (Exception exception) {
            throw new UnsupportedOperationException("Scoring failed");
        }
    }

    public String getModelId() {
        return this.modelId;
    }

    public LinkedHashMap<String, Class> getFeatures() {
        return this.features;
    }

    @Override
    public Class<?> getPredictorClass() {
        return IRegressionPredictor.class;
    }
}
