/*
 * Contract for aggregators that take rows through push and compute results per series.
 */
package com.dorralin.fear.rolling;

import com.dorralin.fear.feature.Feature;

public interface HistoryAggregator {
    String[] getAggregates();

    void push(Feature[] features);

    Feature execute(String seriesId, ExecutionParams params);
}
