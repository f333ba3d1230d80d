/*
 * Serializable single-method factory that builds a RollingBasedFeature for a given FeatureSource,
 * usable as a lambda.
 */
package com.dorralin.fear.rolling.stats;

import com.dorralin.fear.feature.FeatureSource;
import com.dorralin.fear.rolling.RollingBasedFeature;

import java.io.Serializable;

@FunctionalInterface
public interface StatsFactory extends Serializable {

    RollingBasedFeature init(FeatureSource source);

}
