/*
 * Wraps a regression predictor so that each row yields a single output entry named by the
 * configured prediction name.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import com.dorralin.prediction.IRegressionPredictor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents adapter for regression predictors to interact directly with dorralin model
 */
class RegressionAdapter extends AbstractAdapter<IRegressionPredictor> {

    private final String[] predictionName;

    public RegressionAdapter(final IRegressionPredictor predictor, final String predictionName) {
        super(predictor);
        // This one-element array is also what retrieveScoreNames returns, so the base class caches
        // this same array as its score names.
        this.predictionName = new String[]{predictionName};
    }

    @Override
    protected String[] retrieveScoreNames() {
        return this.predictionName;
    }

    @Override
    protected List<Map.Entry<String, ?>> predict(final Map<String, Object> row) {
        try {
            List<Map.Entry<String, ?>> result = new ArrayList<>(1);
            result.add(new AbstractMap.SimpleEntry<>(predictionName[0], predictor.score(row)));
            return result;
        } catch (IllegalArgumentException validationError) {
            // Validation errors pass through unchanged, and any other failure is wrapped in
            // IllegalArgumentException, the type the scoring worker treats as a failed row.
            throw validationError;
        } catch (Exception unexpectedError) {
            throw new IllegalArgumentException(unexpectedError);
        }
    }
}
