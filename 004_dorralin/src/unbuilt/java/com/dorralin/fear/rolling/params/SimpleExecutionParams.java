/*
 * Stores one Execution given at construction and returns it from getExecution; the other parameter
 * classes here extend it to add their own settings.
 */
package com.dorralin.fear.rolling.params;

import com.dorralin.fear.rolling.Execution;
import com.dorralin.fear.rolling.ExecutionParams;

/**
 * Simple execution parameters for aggregated functions
 */
public class SimpleExecutionParams extends ExecutionParams {
  private static final long serialVersionUID = 1L;

  private final Execution execution;

  public SimpleExecutionParams(Execution execution) {
    this.execution = execution;
  }

  @Override
  public Execution getExecution() {
    // Returns the constructor argument as given, including null.
    return execution;
  }
}
