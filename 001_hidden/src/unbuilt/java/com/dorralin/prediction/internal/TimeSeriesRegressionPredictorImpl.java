/*
 * Scores time-series rows for a regression model and reports each scoring call as an event. The
 * score overloads that take no options each build a TimeSeriesOptions (a default single forecast
 * point, a given forecast point, or a start and end date range) and pass it to the overload that
 * takes options. That overload turns the rows with extractRows, delegates to the inherited
 * predictor cast to TimeSeriesPredictor, times the call, and sends a ScoreEventInfo. The getters
 * return model metadata held in inherited fields.
 */
package com.dorralin.prediction.internal;

import com.dorralin.prediction.Event;
import com.dorralin.prediction.ExplanationParams;
import com.dorralin.prediction.IPredictorInfo;
import com.dorralin.prediction.ITimeSeriesRegressionPredictor;
import com.dorralin.prediction.TimeSeriesOptions;
import com.dorralin.prediction.TimeSeriesPredictor;
import com.dorralin.prediction.TimeSeriesRegressionScoreEventInfo;
import com.dorralin.prediction.TimeSeriesScore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The implementation of @ref com.dorralin.prediction.ITimeSeriesRegressionPredictor */
public class TimeSeriesRegressionPredictorImpl extends TimeSeriesBase
        implements ITimeSeriesRegressionPredictor {
    /**
     * The predictor goes to the base class; score later casts the inherited predictor field back
     * to TimeSeriesPredictor.
     */
    protected TimeSeriesRegressionPredictorImpl(TimeSeriesPredictor predictor) {
        super(predictor);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows) {
        // With no forecast point supplied, the builder's no-argument single-forecast-point request
        // is used.
        TimeSeriesOptions options = new TimeSeriesOptions.Builder().buildSingleForecastPointRequest();
        return score(rows, options);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows, String forecastPoint) {
        TimeSeriesOptions options =  new TimeSeriesOptions.Builder().buildSingleForecastPointRequest(forecastPoint);
        return score(rows, options);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows, String startDate, String endDate) {
        TimeSeriesOptions options =  new TimeSeriesOptions.Builder().buildForecastDateRangeRequest(startDate, endDate);
        return score(rows, options);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows, TimeSeriesOptions options)  {
        // The timing covers extractRows and scoring but not event dispatch. For example, readings
        // of 1,000,000 and 4,500,000 ns give a duration of 3.5 ms.
        long start = System.nanoTime();
        List<TimeSeriesScore<Double>> score = ((TimeSeriesPredictor) predictor).score(extractRows(rows), options);
        Duration duration = Duration.ofNanos(System.nanoTime() - start);
        // The event carries the caller's original rows, not the extracted ones. If scoring throws,
        // no event is sent.
        sendScoreInfo(new ScoreEventInfo(this, rows, score, options, duration));
        // The caller and the event listeners receive the same list object.
        return score;
    }

    @Override
    public String getSeriesIdColumnName() {
        return seriesIdColumnName;
    }

    @Override
    public String getDateColumnName() {
        return dateColumnName;
    }

    @Override
    public Map.Entry<Integer, String> getTimeStep() {
        return timeStep;
    }

    @Override
    public Map.Entry<Integer, Integer> getFeatureDerivationWindow() {
        return fdw;
    }
    @Override
    public Map.Entry<Integer, Integer> getForecastWindow() {
        return fw;
    }
    @Override
    public String getDateFormat() {
        return dateFormat;
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    @Override
    public LinkedHashMap<String, Class> getFeatures() {
        return features;
    }

    @Override
    public Class<?> getPredictorClass() {
        // Reports the interface type rather than this implementation class.
        return ITimeSeriesRegressionPredictor.class;
    }

    @Override
    public ExplanationParams getDefaultPredictionExplanationParams() {
        return this.getDefaultParams();
    }


    @Override
    public Map<String, String> getModelInfo() {return modelInfo;}

    @Override
    public Event<TimeSeriesRegressionScoreEventInfo> getScoreEvent() { return this.scoreEvent; }

    /**
     * Bundles one scoring call's rows, results, options and elapsed time for listeners. It keeps
     * the references it is given.
     */
    private static class ScoreEventInfo extends PredictorBase.EventInfoBase implements TimeSeriesRegressionScoreEventInfo {
        private final ArrayList<Map<String, ?>> inputs;
        private final List<TimeSeriesScore<Double>> outputs;
        private final TimeSeriesOptions options;
        private final Duration duration;

        ScoreEventInfo(IPredictorInfo sender, ArrayList<Map<String, ?>> inputs, List<TimeSeriesScore<Double>> outputs,
                       TimeSeriesOptions options, Duration duration) {
            super(sender);
            this.inputs = inputs;
            this.outputs = outputs;
            this.options = options;
            this.duration = duration;
        }

        @Override
        public ArrayList<Map<String, ?>> getInput() {
            return inputs;
        }

        @Override
        public List<TimeSeriesScore<Double>> getOutput() {
            return outputs;
        }

        @Override
        public TimeSeriesOptions getInferenceOptions() {
            return options;
        }

        @Override
        public Duration getDuration() {
            return duration;
        }

        @Override
        public IPredictorInfo getSender() {
            // sender is the field that EventInfoBase sets from the constructor argument.
            return sender;
        }
    }
}
