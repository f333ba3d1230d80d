package com.dorralin.prediction;

import java.util.Map;

/**
 * Predictor for regression project.
 */
public interface IRegressionPredictor extends IPredictorInfo,
    IEventProvider<RegressionScoreEventInfo> {

    /**
     * Scores model on a row of data.
     * @return regression score
     */
    double score(Map<String, ?> row);

    /**
     * Scores model on a row of data (internal representation).
     * @return regression score
     */
    double score(Iterable<?> row);
}
