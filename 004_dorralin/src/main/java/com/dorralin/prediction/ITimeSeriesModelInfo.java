package com.dorralin.prediction;

import java.util.Map;

/**
 * The time series settings of a model, parsed from its model info.
 */
public interface ITimeSeriesModelInfo extends IPredictorInfo {
    String getSeriesIdColumnName();

    String getDateColumnName();

    /**
     * The time step and both windows are each returned as a two-part Map.Entry, not a single
     * number.
     */
    Map.Entry<Integer, String> getTimeStep();

    Map.Entry<Integer, Integer> getFeatureDerivationWindow();

    Map.Entry<Integer, Integer> getForecastWindow();

    String getDateFormat();
}
