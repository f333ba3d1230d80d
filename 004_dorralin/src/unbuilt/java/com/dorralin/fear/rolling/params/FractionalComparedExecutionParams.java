package com.dorralin.fear.rolling.params;

import com.dorralin.fear.rolling.Execution;

/**
 * Execution parameters for {@link com.dorralin.fear.rolling.stats.MixedStats}
 */
public class FractionalComparedExecutionParams extends SimpleExecutionParams {
  private static final long serialVersionUID = 1L;
  private final String comparedString;
  /**
   * When false, comparedString is ignored and MixedStats returns the mean of the non-NaN values
   * instead of a fraction.
   */
  private final boolean isComparableLabelPresent;

  /**
   * Constructor that initialize the execution parameter.
   * @param execution Execution type. Only {@link Execution#FRACTION_COMPARED} execution is valid.
   * @param isComparableLabelPresent Flag that specify if the compared label defined.
   * @param comparedString String label for compare.
   */
  public FractionalComparedExecutionParams(Execution execution, boolean isComparableLabelPresent,
      String comparedString) {
    super(execution);
    this.isComparableLabelPresent = isComparableLabelPresent;
    // Not parsed here; MixedStats parses it on every numeric window element, so a non-numeric,
    // non-boolean label only fails when it meets a numeric value.
    this.comparedString = comparedString;
  }

  public boolean isComparableLabelPresent() {
    return isComparableLabelPresent;
  }

  public String getComparedString() {
    return comparedString;
  }
}
