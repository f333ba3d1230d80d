/*
 * Adapts a MulticlassPredictor to IClassificationPredictor. Both score overloads convert the row
 * with extractFeatures and call classificationScore. They then publish a ScoreEventInfo carrying
 * the input as a map together with the probabilities, and return that same probability map. Class
 * labels are read lazily by reflection from the wrapped predictor's classLabels field and cached
 * after the first successful read.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.prediction.ClassificationScoreEventInfo;
import com.dorralin.prediction.Event;
import com.dorralin.prediction.IClassificationPredictor;
import com.dorralin.prediction.IPredictorInfo;
import com.dorralin.prediction.MulticlassPredictor;
import com.dorralin.prediction.Row;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

class ClassificationPredictorImpl extends PredictorBase<MulticlassPredictor, ClassificationScoreEventInfo>
        implements IClassificationPredictor, Serializable {
    private String[] classLabels;

    ClassificationPredictorImpl(MulticlassPredictor predictor) {
        super(predictor);
    }

    @Override
    public Map<String, Double> score(Map<String, ?> row){
        // extractFeatures runs outside the try, so its exceptions propagate unwrapped; failures in
        // scoring or in event dispatch become UnsupportedOperationException.
        Row rowToScore = extractFeatures(row);
        try {
            Map<String, Double> proba = predictor.classificationScore(rowToScore);
            sendScoreInfo(new ScoreEventInfo(this, row, proba));
            return proba;
        } catch (Exception exception) {
            throw new UnsupportedOperationException("Scoring failed", exception);
        }
    }

    @Override
    public Map<String, Double> score(Iterable<?> row){
        Row rowToScore = extractFeatures(row);
        try {
            Map<String, Double> proba = predictor.classificationScore(rowToScore);
            // The event's input is rebuilt as a map with extractFeaturesMap, while scoring itself
            // uses rowToScore.
            sendScoreInfo(new ScoreEventInfo(this, extractFeaturesMap(row), proba));
            return proba;
        } catch (Exception exception) {
            throw new UnsupportedOperationException("Scoring failed", exception);
        }
    }

    @Override
    public String[] getClassLabels() {
        // Double-checked lazy load: a failed retrieval throws and leaves classLabels null, so the
        // next call tries again.
        if (null == classLabels) {
            synchronized (this) {
                if (null == classLabels) {
                    classLabels = retrieveClassLabels();
                }
            }
        }

        // Returns the array read from the predictor's field itself; no copy is made.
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

    /**
     * Reads a field named classLabels through getField; a missing field or an access failure both
     * end in UnsupportedOperationException.
     */
    private String[] retrieveClassLabels() {
        try {
            Field classLabelsField = getField(predictor.getClass(), "classLabels");

            if (classLabelsField == null) {
                throw new UnsupportedOperationException("Class labels not available.");
            }

            classLabelsField.setAccessible(true);
            return (String[])classLabelsField.get(predictor);
        } catch (IllegalAccessException illegalAccessException) {
            throw new UnsupportedOperationException("Class labels not available.");
        }
    }

    @Override
    public Event<ClassificationScoreEventInfo> getScoreEvent() {
        return scoreEvent;
    }

    /**
     * The getter casts return the stored input and output under the ClassificationScoreEventInfo
     * types; the sender is the outer predictor.
     */
    private class ScoreEventInfo extends ScoreEventInfoBase<Map<String, ?>, Map<String, Double>>
            implements ClassificationScoreEventInfo {
        ScoreEventInfo(IPredictorInfo sender, Map<String, ?> input, Map<String, Double> output) {
            super(sender, input, output);
        }

        @Override
        public Map<String, ?> getInput() {
            return (Map<String, ?>)input;
        }

        @Override
        public Map<String, Double> getOutput() {
            return (Map<String, Double>)output;
        }

        @Override
        public IPredictorInfo getSender() {
            return sender;
        }
    }
}
