/*
 * Reads time-series settings out of the predictor's model-info map once, at construction, and
 * keeps them in final fields for subclasses to expose. Window and time-step values arrive as
 * bracketed two-part strings and are parsed into map entries. Any missing item, or an absent map,
 * leaves the matching field null. extractRows converts each input map with the inherited
 * extractFeatures.
 */
package com.dorralin.prediction.internal;

import com.dorralin.prediction.Predictors.Constants;
import com.dorralin.prediction.Row;
import com.dorralin.prediction.TimeSeriesPredictor;
import com.dorralin.prediction.TimeSeriesRegressionScoreEventInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

public class TimeSeriesBase extends PredictorBase<TimeSeriesPredictor, TimeSeriesRegressionScoreEventInfo> {

    protected final Map.Entry<Integer, String> timeStep;
    protected final Map.Entry<Integer, Integer> fdw;
    protected final Map.Entry<Integer, Integer> fw;
    /**
     * These field initializers run right after the super constructor returns and before the
     * constructor body, so modelInfo must already be set by then.
     */
    protected final String dateColumnName = getModelInfoItem(Constants.DATE_INDEX_FIELD);
    protected final String seriesIdColumnName = getModelInfoItem(Constants.SERIES_ID_COLUMN);
    protected final String dateFormat;

    protected TimeSeriesBase(TimeSeriesPredictor predictor) {
        super(predictor);
        timeStep = getTimeStep(getModelInfoItem(Constants.TIME_STEP));
        fdw = getPositiveWindow(getModelInfoItem(Constants.FDW));
        fw = getPositiveWindow(getModelInfoItem(Constants.FW));
        dateFormat = getModelInfoItem(Constants.DATE_FORMAT);
    }

    /**
     * Produces one Row per input map, in the same order.
     */
    protected ArrayList<Row> extractRows(ArrayList<Map<String, ?>> inputs) {
        ArrayList<Row> result = new ArrayList<>(inputs.size());
        for (Map<String, ?> in : inputs) {
            result.add(extractFeatures(in));
        }
        return result;
    }

    /**
     * Drops the first and last characters, then parses the first two comma-separated parts as
     * plain integers. The signs are discarded and the pair is ordered, so "[-5,0]" gives the entry
     * (0, 5). Parts after the second are ignored, and a non-integer part throws
     * NumberFormatException.
     */
    private Map.Entry<Integer, Integer> getPositiveWindow(String stringRepresentation) {
        if (stringRepresentation == null) {
            return null;
        }

        stringRepresentation = stringRepresentation.substring(1, stringRepresentation.length() - 1);
        String[] fdwValues = stringRepresentation.split(",");
        int firstValue = Math.abs(Integer.parseInt(fdwValues[0]));
        int secondValue = Math.abs(Integer.parseInt(fdwValues[1]));
        return new AbstractMap.SimpleEntry<>(Math.min(firstValue, secondValue), Math.max(firstValue, secondValue));
    }

    /**
     * Uses the same bracket stripping as the window parser, but keeps the sign of the count and
     * takes the second part as raw untrimmed text. For example "[3,x]" gives the entry (3, "x").
     */
    private Map.Entry<Integer, String> getTimeStep(String stringRepresentation) {
        if (stringRepresentation == null) {
            return null;
        }

        stringRepresentation = stringRepresentation.substring(1, stringRepresentation.length() - 1);
        String[] timeStepValues = stringRepresentation.split(",");
        return new AbstractMap.SimpleEntry<>(Integer.parseInt(timeStepValues[0]), timeStepValues[1]);
    }

    /**
     * Returns null for any item when there is no model-info map, so fields built from it become
     * null instead of failing.
     */
    private String getModelInfoItem(String name) {
        if (modelInfo == null) {
            return null;
        }
        return modelInfo.get(name);
    }
}
