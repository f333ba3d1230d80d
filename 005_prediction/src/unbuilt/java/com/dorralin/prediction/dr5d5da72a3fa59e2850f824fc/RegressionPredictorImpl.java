/*
 * Regression adapter that turns a name-keyed map or an ordered sequence into a Row through
 * PredictorBase and returns the wrapped predictor's single score. The model id and feature map
 * come straight from the base class.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.IRegressionPredictor;
import com.dorralin.prediction.Predictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

class RegressionPredictorImpl extends PredictorBase<Predictor> implements IRegressionPredictor, Serializable {
    RegressionPredictorImpl(Predictor predictor) {
        super(predictor);
    }

    @Override
    public double score(Map<String, ?> row) {
        final Row rowToScore = this.extractFeatures(row);
        try {
            return this.predictor.score(rowToScore);
        } catch (Exception exception) {
            throw new UnsupportedOperationException("Scoring is unsuccessful");
        }
    }

    @Override
    public double score(Iterable<?> row) {
        final Row rowToScore = this.extractFeatures(row);
        try {
            return this.predictor.score(rowToScore);
        } catch (Exception exception) {
            throw new UnsupportedOperationException("Scoring failed");
        }
    }

    @Override
    public String getModelId() {
        return this.modelId;
    }

    @Override
    public LinkedHashMap<String, Class> getFeatures() {
        // Returns the field itself rather than a copy.
        return this.features;
    }

    @Override
    public Class<?> getPredictorClass() { return IRegressionPredictor.class; }
}
