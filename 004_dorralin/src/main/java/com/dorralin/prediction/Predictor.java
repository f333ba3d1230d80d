package com.dorralin.prediction;

/**
 * Old-style model interface: the names of its double and string inputs, and one score a row.
 */
public interface Predictor {
    String[] get_double_predictors();

    String[] get_string_predictors();

    /**
     * The two name arrays fix Row's layout, and their lengths size Row.d and Row.s.
     */
    double score(Row r) throws Exception;
}
