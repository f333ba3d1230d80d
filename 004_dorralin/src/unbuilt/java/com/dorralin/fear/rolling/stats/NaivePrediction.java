package com.dorralin.fear.rolling.stats;

import com.dorralin.common.time.TimeUtils;
import com.dorralin.fear.feature.DateFeature;
import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.feature.FeatureSource;
import com.dorralin.fear.feature.NumericFeature;
import com.dorralin.fear.rolling.ExecutionParams;
import com.dorralin.fear.rolling.RollingBasedFeature;
import com.dorralin.fear.rolling.params.NaiveExecutionParams;

import java.util.TreeMap;

/**
 * Class that implements the methods for applying "naive prediction" on an underlying time sorted sequence.
 * From given in parameters {@code naiveDate} NaivePrediction
 * searches the closest previous available date to that required plus or minus the tolerance value.
 */
public class NaivePrediction implements RollingBasedFeature {
  private static final long serialVersionUID = 1L;

  private final String sourceName;
  private final String dateColumn;

  /**
   * Keyed by timestamp, so adding a second value with the same timestamp replaces the first, and
   * removeFirst drops the oldest timestamp, not the oldest insertion.
   */
  private TreeMap<Long, Double> timestampsToValues;

  public NaivePrediction(String dateColumn, String parent) {
    this.dateColumn = dateColumn;
    this.sourceName = parent;
    this.timestampsToValues = new TreeMap<>();
  }

  @Override
  public String getSourceName() {
    return sourceName;
  }

  @Override
  public void add(FeatureSource featureSource) {
    // The cast throws ClassCastException unless the source carries a date.
    FeatureSource.DateDependedSource store = (FeatureSource.DateDependedSource) featureSource;
    DateFeature dateFeature = store.getDate();
    long timestamp = dateFeature.getMilliseconds();
    double value = store.getFeature().getDoubleValue();

    timestampsToValues.put(timestamp, value);
  }

  @Override
  public void removeFirst() {
    // firstKey throws NoSuchElementException when the map is empty.
    Long firstKey = timestampsToValues.firstKey();
    timestampsToValues.remove(firstKey);
  }

  @Override
  public Feature execute(String featureName, long timestamp, ExecutionParams params) {
    if (!(params instanceof NaiveExecutionParams)) {
      throw new IllegalArgumentException("Illegal execution params");
    }
    return new NumericFeature(featureName, calculate((NaiveExecutionParams) params, timestamp));
  }

  @Override
  public RollingBasedFeature copy() {
    return new NaivePrediction(dateColumn, sourceName);
  }

  /**
   * Method for the calculation "naive prediction".
   * From given in parameters {@code naiveDate} NaivePrediction searches the closest previous available date.
   * @param params NaiveExecutionParams for naive prediction, containing period, period unit and tolerance,
   *               on the basis of which it is necessary to get the value.
   * @param timestamp date at which the closest previous available date is to be found
   * @return numeric value for naive date, NaN if not found
   */
  private double calculate(NaiveExecutionParams params, long timestamp) {
    Double value = Double.NaN;
    if (!timestampsToValues.isEmpty()) {
      if (params.getPeriod() == null) {
        // With no period, this returns the value at the latest timestamp regardless of the lookup
        // timestamp.
        value = timestampsToValues.lastEntry().getValue();
      } else {
        // find the naive date one period before the lookup timestamp
        long desiredNaiveDate = TimeUtils.find(timestamp,
            params.getPeriod(), params.getPeriodUnit(), false);

        // possible that the timestamp of naive date will exceeds the max timestamp available in initial dataset -
        // need to apply lag to get the last naive date
        while (desiredNaiveDate > timestampsToValues.lastKey()) {
          // Steps back whole periods until the date is at or below the latest stored timestamp;
          // TimeUtils.find must move the date strictly earlier or this loop never ends.
          desiredNaiveDate = TimeUtils.find(desiredNaiveDate, params.getPeriod(), params.getPeriodUnit(), false);
        }

        value = findNaiveValueRecursive(desiredNaiveDate, params);
      }
    }
    if (params.isExtractFlags()) {
      // This replaces the value with a missing indicator: 1.0 for NaN, otherwise 0.0.
      value = Double.isNaN(value) ? 1.0 : 0.0;
    }
    return value;
  }

  /**
   * This function finds the previous available date close to the given naive "naiveDate",
   * if it is not exists checks if the nearest earlier previous available date belongs to the
   * tolerance. If so searches the nearest earlier similar date.
   */
  private Double findNaiveValueRecursive(long naiveDate, NaiveExecutionParams params) {
    // A stored NaN is returned directly and is not treated as absent; only a null triggers the
    // search.
    Double value = timestampsToValues.get(naiveDate);

    Long nererstNaiveDate = null;
    // recursively seek for last available date
    if (value == null) {
      Long higherDate = timestampsToValues.higherKey(naiveDate);
      Long lowerDate = timestampsToValues.lowerKey(naiveDate);
      // check if lower date or higher date with given tolerance
      if (higherDate != null && lowerDate != null) {
        nererstNaiveDate = getNearestNaiveTimestamp(naiveDate, higherDate, lowerDate);
      } else if (higherDate != null) {
        nererstNaiveDate = higherDate;
      } else if (lowerDate != null) {
        nererstNaiveDate = lowerDate;
      }

      // check if time diff belongs tolerance value
      if (hasValidTolerance(naiveDate, nererstNaiveDate, params.getToleranceInMiliseconds())) {
        value = timestampsToValues.get(nererstNaiveDate);
      } else {
        long previousNaiveDate = TimeUtils.find(naiveDate, params.getPeriod(), params.getPeriodUnit(), false);
        // Recursion continues one period earlier while the date stays within the stored range, so
        // its depth is bounded by the span divided by the period; a date outside the range yields
        // NaN.
        if (previousNaiveDate >= timestampsToValues.firstKey()
            && previousNaiveDate <= timestampsToValues.lastKey()) {
          value = findNaiveValueRecursive(previousNaiveDate, params);
        } else {
          value = Double.NaN;
        }
      }
    }

    return value;
  }

  /**
   *  This function gets nearest naive timestamp relatively to reference time.
   */
  private long getNearestNaiveTimestamp(long naiveDate, Long higherTimestamp, Long lowerTimestamp) {
    // The strict > comparison makes equal distances choose the earlier timestamp. For example,
    // with 10 between 5 and 15, 5 is chosen.
    return (naiveDate - lowerTimestamp) > (higherTimestamp - naiveDate) ? higherTimestamp : lowerTimestamp;
  }

  /**
   * This function checks time tolerance between two timestamps and compared with given toleranceInMilliseconds
   */
  private boolean hasValidTolerance(long timeA, long timeB, long toleranceInMilliseconds) {
    // The bound is inclusive: a difference exactly equal to the tolerance is accepted.
    return Math.abs(timeA - timeB) <= toleranceInMilliseconds;
  }
}
