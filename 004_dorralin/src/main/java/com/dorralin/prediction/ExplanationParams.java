package com.dorralin.prediction;

/**
 * Parameters of prediction explanations. No caller reads any setting from it, so it holds none:
 * the models in this repository compute no explanation that a setting would steer.
 */
public class ExplanationParams {
}
