/*
 * Contract for a stateful history aggregator: rows are pushed in together with their date, and
 * execute computes a feature for a series at a timestamp from what it holds.
 */
package com.dorralin.fear.rolling;

import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.feature.FeatureSource;

/**
 * Interface provides ability to communicate about aggregator.
 *
 */
public interface HistoryAggregator {
    FeatureSource.DateDependedSource getFeatureSource();

    void push(FeatureSource.DateDependedSource dateDependedAggregator, boolean isRightBoundary);

    Feature execute(String featureName, String seriesId, long timestamp, ExecutionParams execution);
}
