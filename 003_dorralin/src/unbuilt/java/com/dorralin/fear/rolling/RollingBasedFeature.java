/*
 * A stateful window: add appends a row, removeFirst drops the oldest, execute computes a result,
 * and copy makes another instance.
 */
package com.dorralin.fear.rolling;

import com.dorralin.fear.feature.Feature;

public interface RollingBasedFeature {
    String[] getAggregates();
    void add(Feature[] features);
    void removeFirst();
    Feature execute(ExecutionParams params);
    RollingBasedFeature copy();
}
