/*
 * Configures a time-based rolling window: besides the base settings it holds the window length,
 * its time unit and the date column. initialize pairs a new RollingWindowAgregator with a
 * NumericStats chosen by name. equals and hashCode extend the base versions with the three window
 * fields.
 */
package com.dorralin.fear.rolling;

import com.dorralin.common.time.DRTimeUnit;

import java.util.Arrays;

public class RollingAggregatorInfo extends AggregatorInfo {
    protected final int windowSize; // The window size
    protected final String dateFeature; // Date feature name
    protected final DRTimeUnit timeUnit; // Time unit of the window size

    public RollingAggregatorInfo(String name, String[] aggregates, boolean isMultiseries,
                                 String seriesIdFeature, int windowSize, String dateFeature, DRTimeUnit timeUnit) {
        super(name, aggregates, isMultiseries, seriesIdFeature);
        this.windowSize = windowSize;
        this.dateFeature = dateFeature;
        this.timeUnit = timeUnit;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public String getDateFeature() {
        return dateFeature;
    }

    public DRTimeUnit getTimeUnit() {
        return timeUnit;
    }

    /**
     * Each call returns a new aggregator with its own empty maps and queues, so separate callers
     * never share windows.
     */
    @Override
    public HistoryAggregator initialize() {
        return new RollingWindowAgregator(getRolling(), this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RollingAggregatorInfo that = (RollingAggregatorInfo) o;

        if (windowSize != that.windowSize) return false;
        if (!dateFeature.equals(that.dateFeature)) return false;
        return timeUnit == that.timeUnit;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + windowSize;
        result = 31 * result + dateFeature.hashCode();
        result = 31 * result + timeUnit.hashCode();
        return result;
    }

    /**
     * Every accepted name maps to the same NumericStats over the first aggregate field, and any
     * other name throws. For example, "statistics.BinaryMean" with aggregates {"y"} yields
     * NumericStats("y").
     */
    protected RollingBasedFeature getRolling() {
        if ("statistics.NumericStats".equals(name) || "lag_extractor.KthLagExtractor".equals(name)
                    || "statistics.AggregatedBaseline".equals(name) || "naive_prediction.SimpleNaive".equals(name)
                    || "target_trend.TargetTrend".equals(name) || "statistics.BinaryMean".equals(name)
                    || "transform.Transform".equals(name) || "statistics.NumericStatsMultiseries".equals(name)) {
            return new NumericStats(aggregates[0]);
        }
        throw new UnsupportedOperationException("Unknown rolling " + name);
    }

    @Override
    public String toString() {
        // For name "statistics.NumericStats", window 7 and aggregates {"y"}, this gives
        // "statistics.NumericStats(7, [y])".
        return String.format("%s(%d, %s)", name, windowSize, Arrays.toString(aggregates));
    }
}
