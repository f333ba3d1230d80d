/*
 * Adapts a MulticlassPredictor to IClassificationPredictor. Each score call turns a name-keyed map
 * or a positional row into a Row through the PredictorBase extractors, then returns the
 * predictor's per-class score map. Class labels are read once by reflection from a field named
 * classLabels on the wrapped predictor's class or one of its superclasses, and are then cached.
 */
package com.dorralin.prediction.compatible;

import com.dorralin.prediction.MulticlassPredictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

class ClassificationPredictorImpl extends PredictorBase<MulticlassPredictor> implements IClassificationPredictor, Serializable {
    /**
     * Volatile so that the double-checked lazy load in getClassLabels publishes the fully read
     * array to other threads. Null means the labels are not loaded yet.
     */
    private volatile String[] classLabels;

    ClassificationPredictorImpl(MulticlassPredictor predictor) {
        super(predictor);
    }

    public Map<String, Double> score(Map<String, ?> row) {
        Row rowToScore = extractFeatures(row);
        try {
            // Any exception thrown by the model while scoring is wrapped as
            // UnsupportedOperationException with its cause kept. Extraction errors from the line
            // above are outside the try, so they still surface as IllegalArgumentException.
            return predictor.classificationScore(rowToScore);
        } catch (Exception exception) {
            throw new UnsupportedOperationException("Scoring failed", exception);
        }
    }

    public Map<String, Double> score(Iterable<?> row) {
        Row rowToScore = extractFeatures(row);
        try {
            return predictor.classificationScore(rowToScore);
        } catch (Exception exception) {
            throw new UnsupportedOperationException("Scoring failed");
        }
    }

    public String[] getClassLabels() {
        if (null == this.classLabels) {
            synchronized (this) {
                if (null == this.classLabels) {
                    this.classLabels = retrieveClassLabels();
                }
            }
        }
        return this.classLabels;
    }

    public String getModelId() {
        return this.modelId;
    }

    public LinkedHashMap<String, Class> getFeatures() {
        return this.features;
    }

    @Override
    public Class<?> getPredictorClass() {
        return IClassificationPredictor.class;
    }

    /**
     * The lookup goes through getField, which walks up the superclass chain, so a field declared
     * on a parent of the model class is still found. A missing field and denied access both end as
     * UnsupportedOperationException.
     */
    private String[] retrieveClassLabels() {
        try {
            Field classLabelsField = getField(predictor.getClass(), "classLabels");
            if (classLabelsField == null) {
                throw new UnsupportedOperationException("Class labels not available.");
            }
            classLabelsField.setAccessible(true);
            return (String[]) classLabelsField.get(this.predictor);
        } catch (IllegalAccessException illegalAccessException) {
            throw new UnsupportedOperationException("Class labels not available.");
        }
    }
}
