/*
 * Shared metadata: model id, ordered feature types, and the predictor's interface.
 */
package com.dorralin.prediction.compatible;

import java.util.LinkedHashMap;

public interface IPredictorInfo {
    String getModelId();

    LinkedHashMap<String, Class> getFeatures();

    Class<?> getPredictorClass();
}
