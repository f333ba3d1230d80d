package com.dorralin.prediction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Predictor for time-series regression project.
 */
public interface ITimeSeriesRegressionPredictor extends ITimeSeriesModelInfo,
        IEventProvider<TimeSeriesRegressionScoreEventInfo> {

    /**
     * Scores time-series model.
     * @param data      - featurelist for scoring
     *
     * @return regression score
     */
    List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> data);

    /**
     * Scores time-series model.
     * @param data          - featurelist for scoring
     * @param forecastPoint - timestamp where forecast starts
     *
     * @return regression score
     */
    List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> data, String forecastPoint);

    /**
     * Scores time-series model.
     * @param data  - unified(multiseries)/regular dataset
     * @param start - timestamp from
     * @param end   - timestamp to
     *
     * @return regression score
     */
    List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> data, String start, String end);
}
