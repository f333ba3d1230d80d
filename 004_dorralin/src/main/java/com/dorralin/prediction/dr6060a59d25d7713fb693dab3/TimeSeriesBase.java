/*
 * Reads a time series model's settings from the inherited modelInfo map into final fields once, in
 * the constructor, and turns input maps into Row objects for the wrapped TimeSeriesPredictor. The
 * window and time step strings are parsed here into pairs. A missing key, or a null modelInfo,
 * leaves the matching field null instead of failing. Subclasses read these fields and call
 * extractRows before scoring.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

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
    protected final String dateColumnName;
    protected final String seriesIdColumnName;
    protected final String dateFormat;

    protected TimeSeriesBase(TimeSeriesPredictor predictor) {
        // super(predictor) must run first because every getModelInfoItem call below reads
        // modelInfo; if modelInfo is still null at this point, every field becomes null.
        super(predictor);
        dateColumnName = getModelInfoItem(Constants.DATE_INDEX_FIELD);
        seriesIdColumnName = getModelInfoItem(Constants.SERIES_ID_COLUMN);
        timeStep = getTimeStep(getModelInfoItem(Constants.TIME_STEP));
        // The derivation window and the forecast window share one parser, so both come out as
        // (smaller, larger) magnitudes.
        fdw = getPositiveWindow(getModelInfoItem(Constants.FDW));
        fw = getPositiveWindow(getModelInfoItem(Constants.FW));
        dateFormat = getModelInfoItem(Constants.DATE_FORMAT);
    }

    // Wraps each input map in a Row for the time series predictor
    protected ArrayList<Row> extractRows(ArrayList<Map<String, ?>> inputs) {
        // Presized to the input count. Order is kept, so result row i always matches input map i.
        ArrayList<Row> result = new ArrayList<>(inputs.size());
        for (Map<String, ?> in : inputs) {
            result.add(extractFeatures(in));
        }
        return result;
    }

    /**
     * Drops the first and last characters and splits on commas. The parts must be bare integers,
     * since Integer.parseInt rejects surrounding spaces. Signs are dropped and the pair is sorted,
     * e.g. "[-7,0]" gives "-7,0", then 7 and 0, then the entry (0, 7).
     */
    private AbstractMap.Entry<Integer, Integer> getPositiveWindow(String stringRepresentation) {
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
     * Same bracket stripping, but the second part is kept as text and the first is not made
     * positive, e.g. "[2,unit]" gives the entry (2, "unit").
     */
    private AbstractMap.Entry<Integer, String> getTimeStep(String stringRepresentation) {
        if (stringRepresentation == null) {
            return null;
        }
        stringRepresentation = stringRepresentation.substring(1, stringRepresentation.length() - 1);
        String[] timeStepValues = stringRepresentation.split(",");
        return new AbstractMap.SimpleEntry<>(Integer.parseInt(timeStepValues[0]), timeStepValues[1]);
    }

    private String getModelInfoItem(String name) {
        if (modelInfo == null) {
            return null;
        }
        return modelInfo.get(name);
    }
}
