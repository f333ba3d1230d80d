/*
 * Exposes a time series regression predictor. Each score call converts the input maps to rows and
 * forwards them, with either a forecast point or a start and end date, to the wrapped predictor.
 * It times that work and publishes a ScoreEventInfo carrying inputs, outputs, whichever date
 * arguments were used, and the elapsed time. Every scoreWithExplanations overload ends in an
 * UnsupportedOperationException. The remaining getters return settings parsed once by
 * TimeSeriesBase or state held by PredictorBase, so they do no work of their own.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3;

import com.dorralin.prediction.Event;
import com.dorralin.prediction.ExplanationParams;
import com.dorralin.prediction.IPredictorInfo;
import com.dorralin.prediction.ITimeSeriesRegressionPredictor;
import com.dorralin.prediction.TimeSeriesPredictor;
import com.dorralin.prediction.TimeSeriesRegressionScoreEventInfo;
import com.dorralin.prediction.TimeSeriesScore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimeSeriesRegressionPredictorImpl extends TimeSeriesBase implements ITimeSeriesRegressionPredictor {


    protected TimeSeriesRegressionPredictorImpl(TimeSeriesPredictor predictor) {
        super(predictor);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows) {
        // The event for this call records a null forecast point as well as null start and end.
        return score(rows, null);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows, String forecastPoint) {
        // The timer covers row conversion and scoring but not event dispatch, so listener work
        // never inflates the reported duration.
        long start = System.nanoTime();

        List<TimeSeriesScore<Double>> score = predictor.score(extractRows(rows), forecastPoint);

        Duration duration = Duration.ofNanos(System.nanoTime() - start);

        // Sent only after scoring returns; if extractRows or the predictor throws, no event fires.
        // Start and end are null because this path is driven by a forecast point.
        sendScoreInfo(new ScoreEventInfo(this, rows, score, forecastPoint, null, null, duration));

        return score;
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows, String start_date, String end_date) {
        long start = System.nanoTime();

        List<TimeSeriesScore<Double>> score = predictor.score(extractRows(rows), start_date, end_date);

        Duration duration = Duration.ofNanos(System.nanoTime() - start);

        // Here the forecast point is null and the range bounds are recorded instead, so a listener
        // can tell which overload produced the event.
        sendScoreInfo(new ScoreEventInfo(this, rows, score, null, start_date, end_date, duration));

        return score;
    }

    @Override
    public List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> rows) {
        // The cast selects the ExplanationParams overload. A bare null third argument would be
        // ambiguous with the (rows, String, String) overload and would not compile.
        return scoreWithExplanations(rows, null, (ExplanationParams) null);
    }

    @Override
    public List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> rows, ExplanationParams predictionExplanationParams) {
        return scoreWithExplanations(rows, null, predictionExplanationParams);
    }

    @Override
    public List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> rows, String forecastPoint) {
        return scoreWithExplanations(rows, forecastPoint, (ExplanationParams) null);
    }

    @Override
    public List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> rows, String forecastPoint, ExplanationParams predictionExplanationParams) {
        // Every three-argument overload that takes a forecast point funnels here, so each of them
        // throws whatever arguments it is given.
        throw new UnsupportedOperationException("Time Series prediction explanations are not supported.");
    }

    @Override
    public List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> rows, String start, String end) {
        return scoreWithExplanations(rows, start, end, null);
    }

    @Override
    public List<TimeSeriesScore<Double>> scoreWithExplanations(ArrayList<Map<String, ?>> rows, String start, String end, ExplanationParams predictionExplanationParams) {
        // The date-range overloads funnel here and throw the same way. No score event is sent for
        // explanation requests.
        throw new UnsupportedOperationException("Time Series prediction explanations are not supported.");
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
        // Reports the interface type, not this implementation class.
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
     * Non-static inner class, so each instance belongs to the predictor that created it. It keeps
     * the exact list references it was given, so a caller who later mutates its input list also
     * changes what getInput returns.
     */
    private class ScoreEventInfo extends PredictorBase<TimeSeriesPredictor, TimeSeriesRegressionScoreEventInfo>.EventInfoBase implements TimeSeriesRegressionScoreEventInfo {
        private final ArrayList<Map<String, ?>> inputs;
        private final List<TimeSeriesScore<Double>> outputs;
        private final String fp;
        private final String start;
        private final String end;
        private final Duration duration;

        ScoreEventInfo(IPredictorInfo sender, ArrayList<Map<String, ?>> inputs, List<TimeSeriesScore<Double>> outputs, String fp, String start, String end, Duration duration) {
            super(sender);
            this.inputs = inputs;
            this.outputs = outputs;
            this.fp = fp;
            this.start = start;
            this.end = end;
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
        public String getForecastPoint() {
            return fp;
        }

        @Override
        public String getStart() { return start; }

        @Override
        public String getEnd() {
            return end;
        }

        @Override
        public Duration getDuration() {
            return duration;
        }

        @Override
        public IPredictorInfo getSender() {
            return sender;
        }
    }
}
