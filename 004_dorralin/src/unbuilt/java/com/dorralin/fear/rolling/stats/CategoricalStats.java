package com.dorralin.fear.rolling.stats;

import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.feature.FeatureSource;
import com.dorralin.fear.feature.NumericFeature;
import com.dorralin.fear.feature.StringFeature;
import com.dorralin.fear.rolling.ExecutionParams;
import com.dorralin.fear.rolling.RollingBasedFeature;
import com.dorralin.fear.rolling.params.CategoricalStatsExecutionParams;
import com.dorralin.fear.rolling.params.TextCountExecutionParams;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that implements the methods for calculation categorical values
 */
public class CategoricalStats implements RollingBasedFeature {
  private static final long serialVersionUID = 1L;

  /**
   * Tokens need at least two characters, so in "a bc_1 d" only "bc_1" counts as a word.
   */
  private final Pattern WORD_TOKENIZER_PATTERN = Pattern.compile("[\\p{L}\\p{N}\\_]{2,}");

  private final String sourceName;

  private final LinkedList<String> window;

  /**
   * Keys stay after their values leave the window, because doCounts only zeroes them. Zero-count
   * keys are harmless for entropy, since entropy(0) is 0, and a zero count never beats a positive
   * one in maxEntry.
   */
  LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();

  /**
   * Constructor for calculating categorical-feature rolling statistics.
   * @param parent Name of the source feature
   */
  public CategoricalStats(String parent) {
    sourceName = parent;
    window = new LinkedList<>();
  }

  @Override
  public String getSourceName() {
    return sourceName;
  }

  @Override
  public void add(FeatureSource featureSource) {
    window.add(featureSource.getFeature().getStringValue());
  }

  @Override
  public void removeFirst() {
    window.removeFirst();
  }

  @Override
  public Feature execute(String featureName, long timestamp, ExecutionParams params) {

    switch (params.getExecution()) {
      case TEXT_COUNT:
        return new NumericFeature(featureName, calculateTextCount((TextCountExecutionParams) params));
      case MOST_FREQUENT:
        return new StringFeature(featureName, calculateMostFrequent((CategoricalStatsExecutionParams) params));
      case ENTROPY:
        return new NumericFeature(featureName, calculateEntropy((CategoricalStatsExecutionParams) params));
      case N_UNIQUE:
        return new NumericFeature(featureName, calculateUnique((CategoricalStatsExecutionParams) params));
      default:
        throw new IllegalArgumentException(String.format("Unexpected execution: %s featureName: %s",
            params.getExecution(), featureName));
    }
  }

  @Override
  public RollingBasedFeature copy() {
    // Creates a fresh instance with an empty window and counts; the state is not copied.
    return new CategoricalStats(sourceName);
  }

  /**
   * Do a search for the maximum value by amount of repetitions.
   * @param entrySet map Entry-set with the calculation for each value in the rollwindow where String = value,
   *                 Integer = amount of re-occures in roll window
   * @return String of maximum value by amount of repetitions
   */
  private static String maxEntry(Set<Map.Entry<String, Integer>> entrySet) {
    if (entrySet.isEmpty()) {
      throw new IllegalArgumentException("Trying to get max of empty entry set");
    }
    String maxKey = null;
    int maxValue = 0;
    // in the case of ties, the last key in iteration order wins
    for (Map.Entry<String, Integer> entry : entrySet) {
      // The >= comparison lets later entries win ties, and it also makes the first entry win when
      // every count is 0.
      if (entry.getValue() >= maxValue) {
        maxKey = entry.getKey();
        maxValue = entry.getValue();
      }
    }
    assert maxKey != null;
    return maxKey;
  }

  /**
   * Compute single component of entropy using formula:
   * entropy = - sum(p_i * ln(p_i))
   *
   * @param x probability p_i
   * @return -p_i * ln(p_i)
   */
  private static double entropy(double x) {
    if (x == 0.0) {
      return 0.0;
    }
    // A negative probability cannot come from counts, so it is reported as negative infinity
    // instead of producing NaN from log.
    return x > 0.0 ? -x * Math.log(x) : Double.NEGATIVE_INFINITY;
  }


  /**
   * Count characters or words of the latest value in roll window.
   * @param params Parameters of execution that shows whether characters or words are counted
   * @return number of characters or words
   */
  private double calculateTextCount(TextCountExecutionParams params) {
    // Throws NoSuchElementException on an empty window; null values count as zero characters and
    // zero words.
    String text = window.getLast();
    if (null == text) {
      return 0;
    } else if (params.isCharCounter()) {
      return text.length();
    } else {
      int wordCount = 0;
      Matcher wordMatcher = WORD_TOKENIZER_PATTERN.matcher(text);
      while (wordMatcher.find()) {
        wordCount += 1;
      }
      return wordCount;
    }
  }

  /**
   * Find most frequently used value in roll window.
   * @param params Parameters of execution that shows schema how will be found most frequent value
   *               I.e. you can prioritize the first or last most frequent value found in data
   * @return most frequently used value in roll window
   */
  private String calculateMostFrequent(CategoricalStatsExecutionParams params) {
    doCounts();
    // on ties, prefer the smallest key in sorted order if requested
    if (params
        .getMostFrequentScheme() == CategoricalStatsExecutionParams.MostFrequentScheme.SORTED_ENCODING) {
      // The stable sort by key puts keys in ascending order, a missing (null) value first, and max
      // keeps the first of equal maxima. For counts {b=2, a=2}, this returns "a".
      return counts.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.nullsFirst(Comparator.<String>naturalOrder())))
          .max(Map.Entry.comparingByValue()).get().getKey();
    } else {
      return maxEntry(counts.entrySet());
    }
  }

  /**
   * Calculate amount of each values re-occurrence in roll window with saving the order that was added
   */
  private void doCounts() {
    if (window.isEmpty()) {
      throw new IllegalArgumentException("Can't get most frequent of empty window");
    }
    // Zeroing instead of clearing keeps the first-seen key order of the LinkedHashMap, which is
    // what decides ties in maxEntry.
    counts.replaceAll((k, v) -> 0);
    for (String s : window) {
      int count = counts.getOrDefault(s, 0);
      counts.put(s, count + 1);
    }
  }

  /**
   * Calculate entropy -- in nats -- of sample in roll window.
   * @param params Parameters of execution for calculation of entropy. Current class do not use it.
   * @return Double value of provided entropy
   */
  private double calculateEntropy(CategoricalStatsExecutionParams params) {
    doCounts();
    // This sum equals the window size, so each term is count/size. For window [x, x, y], the
    // result is -(2/3)ln(2/3) - (1/3)ln(1/3), about 0.6365 nats.
    int countsSum = counts.values().stream().mapToInt(Integer::intValue).sum();
    double result = 0.0;

    for (Integer count : counts.values()) {
      result += entropy(count / (double) countsSum);
    }
    return result;
  }

  /**
   * Calculate amount of unique values.
   * @param params Parameters of execution for calculation of unique values. Current class do not use it.
   * @return Double value of unique values
   */
  private double calculateUnique(CategoricalStatsExecutionParams params) {
    // Null values count as one distinct value; an empty window gives 0 instead of throwing, unlike
    // the other executions.
    HashSet<String> unique = new HashSet<>(window);
    return unique.size();
  }

}
