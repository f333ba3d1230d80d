package com.dorralin.fear.rolling.params;

import com.dorralin.fear.rolling.Execution;

/**
 * Execution parameters for numeric rolling statistics.
 */
public class NumericExecutionParams extends SimpleExecutionParams {
  private static final long serialVersionUID = 1L;

  private final boolean logTransform;
  private final boolean extractFlags;

  /**
   * Constructor that initialize the execution with the log transform and extract flags.
   * @param execution Execution type.
   * @param logTransform Flag that show if the execution value should be logTransform
   * @param extractFlags Flag that show if the execution value should be extractFlags
   */
  public NumericExecutionParams(Execution execution, boolean logTransform, boolean extractFlags) {
    // Both flags are fixed at construction; extractFlags makes lag executions return a 1.0/0.0
    // missing indicator instead of the value.
    super(execution);
    this.logTransform = logTransform;
    this.extractFlags = extractFlags;
  }

  public boolean isLogTransform() {
    return logTransform;
  }

  public boolean isExtractFlags() {
    return extractFlags;
  }
}
