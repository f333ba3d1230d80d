package com.dorralin.fear.rolling.params;

import com.dorralin.common.time.DRTimeUnit;
import com.dorralin.common.tuple.Tuple;
import com.dorralin.fear.rolling.Execution;
import com.dorralin.fear.rolling.ExecutionParams;

/**
 * Execution parameters for {@link com.dorralin.fear.rolling.stats.NaivePrediction}
 */
public class NaiveExecutionParams extends ExecutionParams {
  private static final long serialVersionUID = 1L;

  private static final double DEFAULT_TOLERANCE = 0.005;

  public enum INTRAMONTH_METHOD {
    WEEKNUM_WEEKDAY_END, WEEKNUM_WEEKDAY_START;

    public static INTRAMONTH_METHOD getEnum(String method) {
      // An empty string maps to null (no intramonth method); any other unknown name throws from
      // valueOf, and a null string throws a NullPointerException.
      return method.isEmpty() ? null : valueOf(method);
    }
  }

  private final Tuple<Integer, DRTimeUnit> shortPeriod;
  private final boolean extractFlags;
  private final double tolerance;
  private final long toleranceInMiliseconds;
  private final INTRAMONTH_METHOD intramonthMethod;

  /**
   * Constructor that initialize the execution with a period (period quantity and time units), a tolerance, an
   * intramonth method and flag that show if the execution should return missing feature or missing feature flag
   * @param periodQty Period quantity.
   * @param periodUnit Time units for period.
   * @param tolerance A global max-allowed difference tolerance. The time tolerance is measured as a
   *                  fraction of the period length.
   * @param intramonth_method An enum-like option ({@link INTRAMONTH_METHOD}) to control how
   *                            intra-period times are accounted for while computing lagged values
   * @param extractFlags Flag that show if the execution should return missing feature or missing feature
   *                     flag
   */
  public NaiveExecutionParams(int periodQty, DRTimeUnit periodUnit, double tolerance,
      INTRAMONTH_METHOD intramonth_method, boolean extractFlags) {
    shortPeriod = new Tuple<>(periodQty, periodUnit);
    this.extractFlags = extractFlags;
    this.tolerance = tolerance;
    // Tolerance is a fraction of the period length. For example, with 1 day, approx() of
    // 86,400,000 ms and 0.005, the tolerance is 432,000 ms. The cast truncates toward zero, and
    // the int-by-approx product is computed before the multiplication by the double.
    this.toleranceInMiliseconds = (long) (periodQty * periodUnit.approx() * tolerance);
    this.intramonthMethod = intramonth_method;
  }

  /**
   * Constructor that initialize the execution with a period (period quantity and time units),
   * DEFAULT_TOLERANCE of 0.005, null intramonth method and flag that show if the execution
   * should return missing feature or missing feature flag
   * @param period Period to lag the dataset.
   * @param selectedPeriod Time units for period.
   * @param extractFlags Flag that show if the execution should return missing feature or missing feature
   *                     flag
   */
  public NaiveExecutionParams(int period, DRTimeUnit selectedPeriod, boolean extractFlags) {
    this(period, selectedPeriod, DEFAULT_TOLERANCE, null, extractFlags);
  }

  /**
   * Constructor that initialize the execution without a period
   * @param extractFlags Flag that show if the execution should return missing feature or missing feature flag
   */
  public NaiveExecutionParams(boolean extractFlags) {
    // With no period, NaivePrediction takes the latest value and never reads the tolerance, so
    // both tolerance fields stay zero.
    this.toleranceInMiliseconds = 0;
    this.tolerance = 0;
    this.shortPeriod = null;
    this.extractFlags = extractFlags;
    this.intramonthMethod = null;
  }

  /**
   * Method return execution parameters with a period (period quantity and time units),
   * DEFAULT_TOLERANCE of 0.005, null intramonth method and flag that show if the execution
   * should return missing feature or missing feature flag
   * @param periodQty Period quantity.
   * @param periodicityUnit Time units for period.
   * @param extractFalgs Flag that show if the execution should return missing feature or missing feature
   *                     flag
   * @return NaiveExecutionParams initialized class with Period quantity and unit.
   */
  public NaiveExecutionParams asNaiveParams(int periodQty, DRTimeUnit periodicityUnit,
      boolean extractFalgs) {
    // Ignores every field of this instance and builds a new object, so it behaves like a factory
    // that only uses the receiver for the call.
    return new NaiveExecutionParams(periodQty, periodicityUnit, DEFAULT_TOLERANCE, null,
        extractFalgs);
  }

  /**
   * Method return period quantity.
   * @return Period for lag.
   */
  public Integer getPeriod() {
    // A null period is how NaivePrediction detects the period-less constructor.
    return shortPeriod == null ? null : shortPeriod.getFirstItem();
  }

  /**
   * Method return period unit.
   * @return Unit in which a period is measured.
   */
  public DRTimeUnit getPeriodUnit() {
    return shortPeriod == null ? null : shortPeriod.getSecondItem();
  }

  /**
   * Method return extract flag value that show if the execution should return missing feature
   * or missing feature flag
   * @return value of extract flag.
   */
  public boolean isExtractFlags() {
    return extractFlags;
  }

  /**
   * Method get an execution.
   * @return execution type.
   */
  @Override
  public Execution getExecution() {
    return Execution.NAIVE;
  }

  /**
   * Method get tolerance.
   * @return amount of tolerance for naive lagging.
   */
  public double getTolerance() {
    return tolerance;
  }

  /**
   * Method get tolerance for naive lag in milliseconds.
   * @return amount of tolerance for naive lagging in milliseconds.
   */
  public long getToleranceInMiliseconds() {
    return toleranceInMiliseconds;
  }

  /**
   * Method return intramonth method.
   * @return An enum-like option to control how intra-period times are accounted for while computing
   * lagged values
   */
  public INTRAMONTH_METHOD getIntramonthMethod() {
    return intramonthMethod;
  }
}
