/*
 * Regression contract: a single double score from a named map or from positional values.
 */
package com.dorralin.prediction.compatible;

import java.util.Map;

public interface IRegressionPredictor extends IPredictorInfo  {
    double score(Map<String, ?> row);

    double score(Iterable<?> row);

}
