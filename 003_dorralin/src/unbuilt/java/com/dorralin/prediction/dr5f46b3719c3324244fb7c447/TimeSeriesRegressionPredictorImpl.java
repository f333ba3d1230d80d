/*
 * Wraps a TimeSeriesPredictor as a regression time-series predictor. Each score call converts the
 * caller's rows with the inherited extractRows and delegates to the wrapped predictor. It then
 * publishes a ScoreEventInfo through sendScoreInfo, holding the original rows, the returned scores
 * and the forecast arguments, before it returns the scores. The event is built only after scoring
 * returns, so a score call that throws sends no event. The getters return fields inherited from
 * TimeSeriesBase as they are.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447;

import com.dorralin.prediction.Event;
import com.dorralin.prediction.IPredictorInfo;
import com.dorralin.prediction.ITimeSeriesRegressionPredictor;
import com.dorralin.prediction.TimeSeriesPredictor;
import com.dorralin.prediction.TimeSeriesRegressionScoreEventInfo;
import com.dorralin.prediction.TimeSeriesScore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimeSeriesRegressionPredictorImpl extends TimeSeriesBase implements ITimeSeriesRegressionPredictor {

    /**
     * The predictor passed must be a TimeSeriesPredictor, because each scoring overload casts it
     * to that type and would throw ClassCastException otherwise.
     */
    protected TimeSeriesRegressionPredictorImpl(TimeSeriesPredictor predictor) {
        super(predictor);
    }


    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows) {
        // Delegates with a null forecast point, so the event records null for the forecast point
        // and for both dates.
        return score(rows, null);
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows, String forecastPoint) {
        // The event gets the caller's original rows, not the extracted ones, so listeners see the
        // input exactly as it was passed.
        List<TimeSeriesScore<Double>> score = ((TimeSeriesPredictor)predictor).score(extractRows(rows), forecastPoint);
        // In forecast-point mode, start and end are recorded as null.
        sendScoreInfo(new ScoreEventInfo(this, rows, score,forecastPoint,null,null));
        return score;
    }

    @Override
    public List<TimeSeriesScore<Double>> score(ArrayList<Map<String, ?>> rows, String startDate,String endDate) {
        List<TimeSeriesScore<Double>> score = ((TimeSeriesPredictor)predictor).score(extractRows(rows), startDate,endDate);
        // In date-range mode, the forecast point is recorded as null and the start and end dates
        // as given.
        sendScoreInfo(new ScoreEventInfo(this, rows, score,null,startDate,endDate));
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
    public Event<TimeSeriesRegressionScoreEventInfo> getScoreEvent() {
        return scoreEvent;
    }

    /**
     * Records one score call. It stores references to the caller's row list and to the score list
     * rather than copies, so later changes to those lists show through the getters.
     */
    private class ScoreEventInfo extends EventInfoBase implements TimeSeriesRegressionScoreEventInfo {

        private final ArrayList<Map<String, ?>> inputs;
        private final List<TimeSeriesScore<Double>> outputs;
        private final String fp;
        private final String start;
        private final String end;

        ScoreEventInfo(IPredictorInfo sender, ArrayList<Map<String, ?>> inputs, List<TimeSeriesScore<Double>> outputs,String fp, String start, String end) {
            super(sender);
            this.inputs = inputs;
            this.outputs = outputs;
            this.fp=fp;
            this.start=start;
            this.end=end;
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
        public String getStart() {
            return start;
        }

        @Override
        public String getEnd() {
            return end;
        }

        @Override
        public IPredictorInfo getSender() {
            return sender;
        }
    }
}
