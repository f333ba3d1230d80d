package com.dorralin.prediction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Score event for a time-series model; forecast point, start and end hold whichever scoring
 * arguments were used.
 */
public interface TimeSeriesRegressionScoreEventInfo extends EventInfo {
    ArrayList<Map<String, ?>> getInput();
    List<TimeSeriesScore<Double>> getOutput();
    String getForecastPoint();
    String getStart();
    String getEnd();
}
