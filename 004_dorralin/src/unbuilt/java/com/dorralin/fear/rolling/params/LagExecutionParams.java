package com.dorralin.fear.rolling.params;

import com.dorralin.fear.rolling.Execution;

/**
 * Execution parameters for {@link com.dorralin.fear.rolling.stats.MixedStats}
 */
public class LagExecutionParams extends NumericExecutionParams {
  private static final long serialVersionUID = 1L;

  private final int qty;

  /**
   * Constructor that initialize the execution with default logTransform value that is false.
   * @param qty Number of roll windows that will be used in lag execution.
   */
  public LagExecutionParams(int qty) {
    // Execution is always LAG, so MixedStats picks this class by its type rather than by the
    // execution value.
    super(Execution.LAG, false, false);
    this.qty = qty;
  }

  /**
   * Constructor that initialize the execution with the log transform flag.
   * @param qty Number of roll windows that will be used in lag execution.
   * @param logTransform Flag that specify if we will use log calculation in execution.
   * @param extractFlags Flag that specify if the execution should return missing feature or missing feature flag
   */
  public LagExecutionParams(int qty, boolean logTransform, boolean extractFlags) {
    super(Execution.LAG, logTransform, extractFlags);
    this.qty = qty;
  }

  public int lagSize() {
    // Used as an offset from the end of the window: a qty of 1 reads the newest element, and a qty
    // larger than the window size yields missing.
    return qty;
  }
}
