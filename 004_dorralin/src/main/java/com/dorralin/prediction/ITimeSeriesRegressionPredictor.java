package com.dorralin.prediction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Time series regression scoring, with optional forecast point or date range and optional
 * explanations.
 */
public interface ITimeSeriesRegressionPredictor extends ITimeSeriesModelInfo, IEventProvider<TimeSeriesRegressionScoreEventInfo> {
    /**
     * Scores time series prediction model using provided dataset.
     *
     * @param dataset model features.
     * @return model output.
     */
    List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> dataset);
    /**
     * Scores time series prediction model using provided dataset.
     *
     * @param dataset       model features.
     * @param forecastPoint forecast point to use for predictions.
     * @return model output.
     */
    List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> dataset, String forecastPoint);
    /**
     * Scores time series prediction model using provided dataset
     * in the range [start, end].
     *
     * @param dataset model features.
     * @param start   start of the range.
     * @param end     end of the range.
     * @return model output.
     */
    List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> dataset, String start, String end);
    /**
     * Scores like score(dataset) but each result also carries prediction explanations built with
     * default parameters.
     */
    List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> dataset);
    /**
     * Same as the single-argument form, but explanation settings come from the given parameters.
     */
    List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> dataset, ExplanationParams predictionExplanationParams);
    /**
     * Scores relative to the given forecast point and attaches explanations.
     */
    List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> dataset, String forecastPoint);
    List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> dataset, String forecastPoint, ExplanationParams predictionExplanationParams);
    /**
     * Scores the range [start, end] and attaches explanations, as the three-argument score does.
     */
    List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> dataset, String start, String end);
    List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> dataset, String start, String end, ExplanationParams predictionExplanationParams);
}
