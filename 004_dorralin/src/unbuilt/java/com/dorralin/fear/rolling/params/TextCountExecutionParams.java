package com.dorralin.fear.rolling.params;

import com.dorralin.fear.rolling.Execution;

/**
 * Execution parameters for {@link com.dorralin.fear.rolling.stats.CategoricalStats}
 */
public class TextCountExecutionParams extends SimpleExecutionParams {
  private static final long serialVersionUID = 1L;

  private final boolean isCharCounter;

  /**
   * Constructor that initialize the execution text parameter.
   * @param execution Execution type. Only {@link Execution#TEXT_COUNT}
   *                  executions is valid.
   * @param isCharCounter Flag that show if the execution value should return the number of characters or words
   */
  public TextCountExecutionParams(Execution execution, boolean isCharCounter) {
    super(execution);
    // When true the character length is returned; when false the count of tokens of two or more
    // letters, digits or underscores is returned.
    this.isCharCounter = isCharCounter;
  }

  public boolean isCharCounter() {
    return isCharCounter;
  }

}
