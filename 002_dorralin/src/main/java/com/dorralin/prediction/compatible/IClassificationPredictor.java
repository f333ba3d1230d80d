/*
 * Classification contract: class labels, plus per-class scores from a named map or from positional
 * values.
 */
package com.dorralin.prediction.compatible;

import java.util.Map;

public interface IClassificationPredictor extends IPredictorInfo{
    String[] getClassLabels();

    Map<String, Double> score(Map<String, ?> row);

    Map<String, Double> score(Iterable<?> row);

}
