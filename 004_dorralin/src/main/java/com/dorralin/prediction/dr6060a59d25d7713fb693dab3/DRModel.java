package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.prediction.ExplanationParams;
import com.dorralin.prediction.MulticlassPredictor;
import com.dorralin.prediction.Predictors;
import com.dorralin.prediction.Row;
import com.dorralin.prediction.Score;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scores a row through the BP graph, whose output is the probability of the positive class, the
 * first of classLabels.
 */
public class DRModel implements MulticlassPredictor, Serializable {
    private static final long serialVersionUID = 1L;

    BP task;
    private String[] classLabels;

    public DRModel() throws Exception {
        task = new BP();
        Map<String, String> info = task.get_model_info();
        // The order is what makes index 0 the positive label. classificationScore depends on it.
        classLabels = new String[]{info.get(Predictors.Constants.POSITIVE_CLASS), info.get(Predictors.Constants.NEGATIVE_CLASS)};
    }

    public String[] get_double_predictors() {
        return task.get_double_predictors();
    }

    public String[] get_string_predictors() {
        return task.get_string_predictors();
    }

    public Map<String, String> get_model_info() {
        return task.get_model_info();
    }

    /**
     * Copies the row into a fresh BP_I, so nothing carries over from one call to the next.
     */
    public double score(Row r) throws Exception {
        BP_I in = new BP_I();
        BP_O out = new BP_O();
        // The loop runs over in.d.size(), so r.d needs at least that many values. Extra values are
        // ignored.
        for (int i = 0; i < in.d.size(); i++) {
            in.d.set(i, r.d[i]);
        }
        // r.length strings are copied, so r.s must not be longer than in.s.
        System.arraycopy(r.s, 0, in.s, 0, r.s.length);
        task.run(in, out);
        return out.d.get(0);
    }

    /**
     * The more likely label comes first; on a tie, the positive one.
     */
    @Override
    public Map<String, Double> classificationScore(Row r) throws Exception {
        Map<String, Double> scores = new LinkedHashMap<>();
        double positiveProb = score(r);
        // Take a positive probability of 0.7: the negative one is then 0.3.
        double negativeProb = 1 - positiveProb;
        // At 0.5 against 0.5 the positive label comes first.
        if (positiveProb >= negativeProb) {
            scores.put(classLabels[0], positiveProb);
            scores.put(classLabels[1], negativeProb);
        } else {
            scores.put(classLabels[1], negativeProb);
            scores.put(classLabels[0], positiveProb);
        }
        return scores;
    }

    /**
     * The graph computes no per-feature explanation, so the result holds the class probabilities
     * alone, whatever the parameters.
     */
    public Score<Map<String, Double>> scoreClassificationWithExplanations(Row r, ExplanationParams params) throws Exception {
        Map<String, Double> scores = classificationScore(r);
        return () -> scores;
    }
}
