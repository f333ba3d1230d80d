/*
 * A score that also carries series id, forecast timestamp, forecast point and distance.
 */
package com.dorralin.prediction;

public interface TimeSeriesScore<ResultT> extends Score<ResultT> {
  String getSeriesId();
  String getForecastTimestamp();
  String getForecastPoint();
  int getForecastDistance();
}
