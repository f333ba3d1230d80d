/*
 * Turns a classification predictor's per-class score map into one output column per class label,
 * in the label order the predictor reports.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import com.dorralin.prediction.IClassificationPredictor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents adapter for multiclass predictors to interact directly with dorralin model
 */
class MulticlassAdapter extends AbstractAdapter<IClassificationPredictor> {

    MulticlassAdapter(final IClassificationPredictor predictor) {
        super(predictor);
    }

    @Override
    protected List<Map.Entry<String, ?>> predict(final Map<String, Object> row) {
        String[] classLabels = predictor.getClassLabels();
        // Score names are cached on first use, so pairing them by position with a freshly fetched
        // label array needs the predictor to report its labels in the same order every time; a
        // label missing from the score map gives a null value.
        String[] scoreNames = super.getScoreNames();
        List<Map.Entry<String, ?>> result = new ArrayList<>(scoreNames.length);
        try {
            Map<String, Double> score = predictor.score(row);
            for (int i = 0; i < scoreNames.length; i++) {
                Map.Entry<String, ?> entry = new AbstractMap.SimpleEntry<>(scoreNames[i], score.get(classLabels[i]));
                result.add(entry);
            }
            return result;
        } catch (IllegalArgumentException validationError) {
            throw validationError;
        } catch (Exception unexpectedError) {
            // Any other failure is wrapped in IllegalArgumentException so the scoring worker
            // treats it as a failed row.
            throw new IllegalArgumentException(unexpectedError);
        }
    }

    @Override
    protected String[] retrieveScoreNames() {
        String[] classLabels = predictor.getClassLabels();
        String[] columnNames = new String[classLabels.length];
        for (int i = 0; i < classLabels.length; i++) {
            // For a label yes this gives target_yes_PREDICTION.
            columnNames[i] = "target_" + classLabels[i] + "_PREDICTION";
        }
        return columnNames;
    }
}
