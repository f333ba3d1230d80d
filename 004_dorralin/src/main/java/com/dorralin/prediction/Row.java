package com.dorralin.prediction;

/**
 * One row in the model's own layout: double features in d, then string features in s, each in the
 * order of the predictor's get_double_predictors and get_string_predictors.
 */
public class Row {
    /**
     * Nothing checks these arrays, so their lengths must match the predictor's name arrays.
     */
    public double[] d;
    public String[] s;
}
