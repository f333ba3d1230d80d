package com.dorralin.fear.rolling.params;

import com.dorralin.fear.rolling.Execution;

/**
 * Execution parameters for {@link com.dorralin.fear.rolling.stats.CategoricalStats}
 */
public class CategoricalStatsExecutionParams extends SimpleExecutionParams {
  private static final long serialVersionUID = 1L;

  /**
   * Not final and has no setter, so it is fixed at construction; only the SORTED_ENCODING value
   * changes how CategoricalStats breaks ties, and any other value falls back to the
   * last-in-insertion-order rule.
   */
  private MostFrequentScheme mostFrequentScheme;

  /**
   * Most frequent value scheme.
   */
  public enum MostFrequentScheme {
    /**
     * Scheme not used for most frequent value, the value will calculate the same way as in original
     * dataset.
     */
    NONE,
    /**
     * Scheme will use value with the largest index for most frequent value.
     */
    LARGEST_INDEX,
    /**
     * Scheme will use ordinal encoding for string values.
     */
    SORTED_ENCODING
  }

  /**
   * Constructor that initialize the execution with the most frequent scheme.
   * @param execution Execution type. Only {@link Execution#TEXT_COUNT},
   *                  {@link Execution#MOST_FREQUENT}, {@link Execution#ENTROPY},
   *                  {@link Execution#N_UNIQUE} executions are valid.
   * @param mostFrequentScheme Most frequent value scheme
   */
  public CategoricalStatsExecutionParams(Execution execution,
      MostFrequentScheme mostFrequentScheme) {
    super(execution);
    this.mostFrequentScheme = mostFrequentScheme;
  }

  /**
   * Constructor without most frequent schema, the value will calculate the same way as in original
   * dataset.
   * @param execution Execution type. Only {@link Execution#TEXT_COUNT},
   *                  {@link Execution#MOST_FREQUENT}, {@link Execution#ENTROPY},
   *                  {@link Execution#N_UNIQUE} executions are valid
   */
  public CategoricalStatsExecutionParams(Execution execution) {
    // Defaults to NONE so callers that do not care about ties get the insertion-order behaviour.
    this(execution, MostFrequentScheme.NONE);
  }

  public MostFrequentScheme getMostFrequentScheme() {
    return mostFrequentScheme;
  }
}
