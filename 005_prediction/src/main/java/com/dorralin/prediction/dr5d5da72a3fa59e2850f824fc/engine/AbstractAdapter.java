package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to provide generic interface for batch processor to interact with specific predictors
 */
abstract class AbstractAdapter<PredictorT> implements IScorer {
    protected final PredictorT predictor;
    protected String[] scoreNames;

    protected AbstractAdapter(final PredictorT predictor) {
        this.predictor = predictor;
    }

    @Override
    public List<Map.Entry<String, ?>> predict(final List<Map.Entry<String, ?>> features) {
        // Later entries with the same key overwrite earlier ones, so a duplicate feature name
        // keeps only its last value.
        Map<String, Object> featureNameToValue = new HashMap<>();
        for (Map.Entry<String, ?> feature : features) {
            String featureName = feature.getKey();
            featureNameToValue.put(featureName, feature.getValue());
        }
        return predict(featureNameToValue);
    }

    /**
     * Construct prediction based on given row
     *
     * @param row - input row with named features
     * @return prediction
     */
    protected abstract List<Map.Entry<String, ?>> predict(final Map<String, Object> row);

    @Override
    public String[] getScoreNames() {
        // Lazily cached on first call; the lookup is unsynchronized, so concurrent first calls may
        // each call retrieveScoreNames and the last write wins.
        if (scoreNames == null) {
            scoreNames = retrieveScoreNames();
        }
        return scoreNames;
    }

    /**
     * Used to retrieve and convert score names
     *
     * @return list of score names
     */
    protected abstract String[] retrieveScoreNames();
}
