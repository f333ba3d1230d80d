package com.dorralin.prediction;

/**
 * One forecast row, identified by series, forecast point and distance, with its score.
 */
public interface TimeSeriesScore<ResultT> {
    String getSeriesId();
    String getForecastTimestamp();
    String getForecastPoint();
    int getForecastDistance();
    ResultT getScore();
}
