/*
 * Adapts a wrapped Predictor to the IRegressionPredictor interface. Each score call turns a map or
 * an iterable into a Row with the inherited extractFeatures, then returns the wrapped predictor's
 * score for that row.
 */
package com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b;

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
        // Feature extraction runs outside the try, so its exceptions pass through unchanged; only
        // failures inside predictor.score are rethrown with a fixed message.
        Row rowToScore = extractFeatures(row);
        try{
            return predictor.score(rowToScore);
        }
        catch (Exception exception){
            throw new UnsupportedOperationException("Scoring is unsuccessful");
        }
    }

    @Override
    public double score(Iterable<?> row) {
        Row rowToScore = extractFeatures(row);
        try{
            return predictor.score(rowToScore);
        }
        catch (Exception exception){
            throw new UnsupportedOperationException("Scoring failed");
        }
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    @Override
    public LinkedHashMap<String, Class> getFeatures() {
        return features;
    }

    @Override
    public Class<?> getPredictorClass() {
        // Reports the interface type rather than this class.
        return IRegressionPredictor.class;
    }
}
