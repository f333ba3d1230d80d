package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import java.util.List;
import java.util.Map;

/**
 * Implementations are shared by all scoring threads, so predict is called concurrently.
 */
interface IScorer {
    /**
     * Scores specific model and returns scored features
     */
    List<Map.Entry<String, ?>> predict(final List<Map.Entry<String, ?>> features);

    /**
     * Get all scored values names
     */
    String[] getScoreNames();
}
