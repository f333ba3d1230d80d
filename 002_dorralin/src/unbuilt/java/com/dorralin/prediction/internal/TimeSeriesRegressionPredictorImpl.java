/*
 * Adapts a time-series regression model to the public predictor interface. Every score overload
 * builds a TimeSeriesOptions request and funnels into the options overload. That overload converts
 * the raw maps to rows, asks the wrapped predictor for scores, times the work, and publishes a
 * ScoreEventInfo before returning. The metadata getters return values parsed once by the base
 * class, and any of them may be null. The nested event class carries the inputs, outputs, options
 * and duration of one scoring call to whoever handles the score event.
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
import java.util.List;
import java.util.Map;

public class TimeSeriesRegressionPredictorImpl extends TimeSeriesBase implements ITimeSeriesRegressionPredictor {

    protected TimeSeriesRegressionPredictorImpl(TimeSeriesPredictor predictor) {
        super(predictor);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows) {
        // Asks the builder for a single-forecast-point request without naming the point.
        TimeSeriesOptions options = new TimeSeriesOptions.Builder().buildSingleForecastPointRequest();
        return score(rows, options);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows, String forecastPoint) {
        TimeSeriesOptions options = new TimeSeriesOptions.Builder().buildSingleForecastPointRequest(forecastPoint);
        return score(rows, options);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows, String startDate, String endDate) {
        // A date-range request, which scores every forecast point between the two dates.
        TimeSeriesOptions options = new TimeSeriesOptions.Builder().buildForecastDateRangeRequest(startDate, endDate);
        return score(rows, options);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows, TimeSeriesOptions options) {
        long start = System.nanoTime();
        // The timed span covers both converting the input maps to rows and the model's scoring.
        // Sending the event afterwards is not included.
        List<TimeSeriesScore<Double>> score = ((TimeSeriesPredictor) this.predictor).score(extractRows(rows), options);
        Duration duration = Duration.ofNanos(System.nanoTime() - start);
        // The event carries the caller's original maps rather than the converted rows. If scoring
        // throws, no event is sent.
        sendScoreInfo(new ScoreEventInfo(this, rows, score, options, duration));
        return score;
    }

    @Override
    public String getSeriesIdColumnName() {
        return this.seriesIdColumnName;
    }

    @Override
    public String getDateColumnName() {
        return this.dateColumnName;
    }

    @Override
    public Map.Entry<Integer, String> getTimeStep() {
        return this.timeStep;
    }

    @Override
    public Map.Entry<Integer, Integer> getFeatureDerivationWindow() {
        return this.fdw;
    }

    @Override
    public Map.Entry<Integer, Integer> getForecastWindow() {
        return this.fw;
    }

    @Override
    public String getDateFormat() {
        return this.dateFormat;
    }

    @Override
    public String getModelId() {
        return this.modelId;
    }

    @Override
    public Class<?> getPredictorClass() {
        // Reports the public interface type rather than this implementation class.
        return ITimeSeriesRegressionPredictor.class;
    }

    @Override
    public ExplanationParams getDefaultPredictionExplanationParams() {
        return getDefaultParams();
    }

    @Override
    public Map<String, String> getModelInfo() {
        return modelInfo;
    }

    @Override
    public Event<TimeSeriesRegressionScoreEventInfo> getScoreEvent() {
        return scoreEvent;
    }

    /**
     * Holds references to the caller's input list and the result list, not copies, so later
     * changes to either list show through the getters.
     */
    private static class ScoreEventInfo extends EventInfoBase implements TimeSeriesRegressionScoreEventInfo {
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
            // The sender field is inherited from EventInfoBase and set in its constructor.
            return sender;
        }
    }
}
