/*
 * Adapts a wrapped multiclass predictor to the classification interface. Both score overloads turn
 * the row into a Row with the inherited extractFeatures and delegate to classificationScore,
 * rethrowing any failure as UnsupportedOperationException. Class labels are read once, by
 * reflection, from a field named classLabels on the wrapped predictor and then cached.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import com.dorralin.prediction.IClassificationPredictor;
import com.dorralin.prediction.MulticlassPredictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unused")
class ClassificationPredictorImpl extends PredictorBase<MulticlassPredictor> implements IClassificationPredictor, Serializable {

    /**
     * Null until the first getClassLabels call fills it.
     */
    private String[] classLabels;

    ClassificationPredictorImpl(MulticlassPredictor predictor) {
        super(predictor);
    }

    @Override
    public Map<String, Double> score(Map<String, ?> row) {
        Row rowToScore = extractFeatures(row);
        try {
            return predictor.classificationScore(rowToScore);
        } catch (Exception exception) {
            throw new UnsupportedOperationException("Scoring failed", exception);
        }
    }

    @Override
    public Map<String, Double> score(Iterable<?> row) {
        Row rowToScore = extractFeatures(row);
        try {
            return predictor.classificationScore(rowToScore);
        } catch (Exception exception) {
            throw new UnsupportedOperationException("Scoring failed");
        }
    }

    @Override
    public String[] getClassLabels() {
        // The outer check skips locking once labels are cached; the inner one, under the lock,
        // stops two threads that both saw null from retrieving them twice.
        if (null == classLabels) {
            synchronized (this) {
                if (null == classLabels) {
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

    @Override
    public Class<?> getPredictorClass() {
        return IClassificationPredictor.class;
    }

    private String[] retrieveClassLabels() {
        try {
            Field classLabelsField = getField(predictor.getClass(), "classLabels");
            // A null from getField is reported with the same exception and message as an access
            // failure.
            if (classLabelsField == null) {
                throw new UnsupportedOperationException("Class labels not available.");
            }
            // Lets the field be read even when it is private; a value that is not a String[]
            // raises ClassCastException, which is not caught here.
            classLabelsField.setAccessible(true);
            return (String[]) classLabelsField.get(predictor);
        } catch (IllegalAccessException illegalAccessException) {
            throw new UnsupportedOperationException("Class labels not available.");
        }
    }
}
