package com.dorralin.prediction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What every wrapped model tells about itself.
 */
public interface IPredictorInfo {
    /**
     * The model package's last segment without its "dr" prefix.
     */
    String getModelId();

    /**
     * In PredictorBase, this map lists the double features, typed Double, before the string ones,
     * typed String.
     */
    LinkedHashMap<String, Class> getFeatures();

    Class<?> getPredictorClass();

    Map<String, String> getModelInfo();

    ExplanationParams getDefaultPredictionExplanationParams();
}
