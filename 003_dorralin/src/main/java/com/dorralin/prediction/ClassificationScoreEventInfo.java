/*
 * Describes a classification scoring event: the input row, the output label probabilities and the
 * elapsed duration.
 */
package com.dorralin.prediction;

import java.time.Duration;
import java.util.Map;

public interface ClassificationScoreEventInfo extends EventInfo<IPredictorInfo> {
    Map<String, ?> getInput();
    Map<String, Double> getOutput();
    Duration getDuration();
}
