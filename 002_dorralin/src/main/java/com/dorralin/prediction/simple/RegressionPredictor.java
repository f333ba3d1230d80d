/*
 * Scores one row of named values by delegating to the predictor fetched from Predictors once at
 * construction and cast to IRegressionPredictor.
 */
package com.dorralin.prediction.simple;

import com.dorralin.prediction.IRegressionPredictor;
import com.dorralin.prediction.Predictors;

import java.util.Map;

public class RegressionPredictor {

    private final IRegressionPredictor predictor;

    public RegressionPredictor() {
        this.predictor = (IRegressionPredictor) Predictors.getPredictor();
    }

    public double score(Map<String, Object> data) {
        return predictor.score(data);
    }

}
