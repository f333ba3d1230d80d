/*
 * Rolling statistics over a queue of rows: add appends a row, removeFirst drops the oldest,
 * execute computes a feature, and copy supplies the stats for each season.
 */
package com.dorralin.fear.rolling;

import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.feature.FeatureSource;

import java.io.Serializable;

/**
 * Abstract interface describes minimal rolling requirements to compute feature.
 */
public interface RollingBasedFeature extends Serializable {
    String getSourceName();

    void add(FeatureSource featureSource);

    void removeFirst();

    Feature execute(String featureName, long timestamp, ExecutionParams execution);

    RollingBasedFeature copy();
}
