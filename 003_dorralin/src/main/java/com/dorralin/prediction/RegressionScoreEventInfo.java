/*
 * Regression scoring event info: the input row and one Double output.
 */
package com.dorralin.prediction;

import java.util.Map;

public interface RegressionScoreEventInfo extends EventInfo<IPredictorInfo> {
    Map<String, ?> getInput();
    Double getOutput();
}
