package com.dorralin.fear.rolling.stats;

import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.feature.FeatureSource;
import com.dorralin.fear.feature.MissingFeature;
import com.dorralin.fear.feature.NumericFeature;
import com.dorralin.fear.rolling.ExecutionParams;
import com.dorralin.fear.rolling.RollingBasedFeature;
import com.dorralin.fear.rolling.params.FractionalComparedExecutionParams;
import com.dorralin.fear.rolling.params.LagExecutionParams;

import java.util.LinkedList;

/**
 * Class that implements the methods for calculation mixed feature values
 */
public class MixedStats implements RollingBasedFeature {
  private static final long serialVersionUID = 1L;

  private final String sourceName;

  private final LinkedList<Feature> window;

  /**
   * Constructor for calculating mixed feature rolling statistics.
   * @param parent Name of the source feature
   */
  public MixedStats(String parent) {
    this.sourceName = parent;
    this.window = new LinkedList<>();
  }

  @Override
  public String getSourceName() {
    return sourceName;
  }

  @Override
  public void add(FeatureSource featureSource) {
    window.add(featureSource.getFeature());
  }

  @Override
  public void removeFirst() {
    window.removeFirst();
  }

  @Override
  public Feature execute(String featureName, long timestamp, ExecutionParams params) {
    // The parameter type, not getExecution(), selects the calculation here.
    if (params instanceof FractionalComparedExecutionParams) {
      return new NumericFeature(featureName, calculate((FractionalComparedExecutionParams) params));
    }
    if (params instanceof LagExecutionParams) {
      return calculateLag(featureName, (LagExecutionParams) params);
    } else {
      throw new UnsupportedOperationException(
          String.format("The execution is not supported for %s", params.getClass()));
    }
  }

  @Override
  public RollingBasedFeature copy() {
    return new MixedStats(sourceName);
  }

  /**
   * Calculate the fraction of values in roll window equal to the compared label, or the mean of
   * non-NaN values when no label is given.
   * @param params Parameters of execution that shows possible compare string/labels.
   * @return Double value of the fraction or mean
   */
  private double calculate(FractionalComparedExecutionParams params) {
    // A window that holds only missing values returns 0 instead of NaN.
    if (isEmptyWindow()) {
      return 0;
    } else {
      int s = 0;
      double sum = 0;
      for (Feature feature: window) {
        if (!params.isComparableLabelPresent()) {
          if (!Double.isNaN(feature.getDoubleValue())) {
            sum += feature.getDoubleValue();
            s++;
          }
        } else {
          if (feature.getValueType() == Feature.Type.STRING) {
            if (params.getComparedString().equals(feature.getStringValue())) {
              s++;
            }
          } else {
            String label = params.getComparedString();
            double comparedLabelDouble;

            if ("true".equalsIgnoreCase(label) || "false".equalsIgnoreCase(label)) {
              comparedLabelDouble = (Boolean.parseBoolean(label)) ? 1.0 : 0.0;
            } else {
              // This is parsed again for each non-string element, and it throws
              // NumberFormatException for a label that is neither boolean nor numeric.
              comparedLabelDouble = Double.parseDouble(label);
            }

            if (Double.compare(comparedLabelDouble, feature.getDoubleValue()) == 0) {
              s++;
            }
          }
        }
      }
      // A fraction counts over the whole window; the mean only over the non-NaN values, so [2,
      // NaN, 4] gives 3.0.
      return params.isComparableLabelPresent() ? (double) s / window.size() : sum / s;
    }
  }

  /**
   * Method lag for Mixed features. Depending on the flag parameter service return the value given back {@code lag}
   * periods or missing feature flag that shows, if value lagged is empty.
   * @param featureName Name of lagged feature.
   * @param params Execution parameters for value lagging.
   * @return Feature if extract flag parameter is not set or feature flag otherwise.
   */
  private Feature calculateLag(String featureName, LagExecutionParams params) {
    // With a window of size 5 and a lag of 1, the index is 4, the newest element; a lag of 0 gives
    // an index equal to the size and would go out of bounds.
    final int index = window.size() - params.lagSize();
    if (params.isExtractFlags()) {
      // This call must come before the `window.get(index)` call so that we
      // can return missing when `index` is out of bounds
      double value = (isEmptyWindow() || index < 0 || window.get(index).isMissingValue()) ? 1.0 : 0.0;
      // 1.0 marks a missing lag, 0.0 a present one.
      return new NumericFeature(featureName, value);
    } else {
      if (isEmptyWindow() || index < 0) {
        return new MissingFeature(featureName);
      } else {
        final Feature result = window.get(index);
        return result;
      }
    }
  }

  /**
   * Check if window is empty
   * @return true if window is empty false otherwise
   */
  private boolean isEmptyWindow() {
    // The window counts as empty when every element is missing, not only when it has no elements.
    for (Feature feature : window) {
      if (!feature.isMissingValue()) {
        return false;
      }
    }
    return true;
  }

  @SuppressWarnings("StringBufferReplaceableByString")
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("MixedStats{");
    sb.append("parents=").append(sourceName);
    sb.append(", window=").append(window);
    sb.append('}');
    return sb.toString();
  }

}
