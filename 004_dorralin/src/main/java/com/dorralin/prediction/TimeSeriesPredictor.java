/*
 * Deprecated row-based time series scoring contract, which Predictors wraps with the
 * TimeSeriesRegressionPredictorImpl class.
 */
package com.dorralin.prediction;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public interface TimeSeriesPredictor extends Predictor {
  List<TimeSeriesScore<Double>> score(ArrayList<Row> dataset);
  List<TimeSeriesScore<Double>> score(ArrayList<Row> dataset, String forecastPoint);
  List<TimeSeriesScore<Double>> score(ArrayList<Row> dataset, String start, String end);
}
