/*
 * Event payload for one time series scoring call: input rows, scores, forecast point or range, and
 * elapsed time.
 */
package com.dorralin.prediction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface TimeSeriesRegressionScoreEventInfo extends EventInfo {
    ArrayList<Map<String, ?>> getInput();
    List<TimeSeriesScore<Double>> getOutput();
    String getForecastPoint();
    String getStart();
    String getEnd();
    Duration getDuration();
}
