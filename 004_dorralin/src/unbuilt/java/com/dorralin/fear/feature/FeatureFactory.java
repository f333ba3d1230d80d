/*
 * Turns raw records and already-built features into new named features by returning serializable
 * lambdas of three kinds. BaseDataStructureToFeatureTuner lambdas read one record into a Feature.
 * FeatureLogic lambdas derive a feature from a filled FeatureSource. Executor lambdas hand rolling
 * computations to a HistoryAggregator. The factory keeps no state: each method only captures its
 * arguments. Each transform expects a particular kind of source. Single-feature transforms call
 * getFeature, the pairwise ones cast to MultipleFeatureSource, and the duration transform casts to
 * DateDependedSource. Missing input comes out as NaN for numbers or "" for text.
 */
package com.dorralin.fear.feature;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.fear.rolling.ExecutionParams;
import com.dorralin.fear.rolling.HistoryAggregator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

/**
 * Besides serialVersionUID the class has no fields, so any instance produces the same lambdas for
 * the same arguments.
 */
public class FeatureFactory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Declared Serializable so that lambdas targeting it are serializable as well, which in turn
     * needs their captured values to be serializable.
     */
    @FunctionalInterface
    public interface BaseDataStructureToFeatureTuner extends Serializable {
        Feature setUpFeature(BaseDataStructure baseDataStructure);
    }

    /**
     * Derives one Feature from a FeatureSource that construct has already filled; which kind of
     * source each implementation expects is noted at its factory method.
     */
    @FunctionalInterface
    public interface FeatureLogic extends Serializable {
        Feature transform(FeatureSource featureSource);
    }

    /**
     * Computes a feature from a record together with the history held by the aggregator, not from
     * the record alone.
     */
    @FunctionalInterface
    public interface Executor extends Serializable {
        Feature callExecution(BaseDataStructure baseDataStructure, HistoryAggregator aggregator);
    }

    public BaseDataStructureToFeatureTuner getMissingFeatureInitialization(String name) {
        // Ignores the record; every call yields a fresh, always-missing feature under the given
        // name.
        return bsd -> new MissingFeature(name);
    }

    public BaseDataStructureToFeatureTuner getNumericFeatureInitialization(String name, int index) {
        // The index is only used when the lambda runs, so nothing is checked when it is created.
        return bsd -> new NumericFeature(name, bsd.d.get(index));
    }

    public BaseDataStructureToFeatureTuner getStringFeatureInitialization(String name, int index) {
        // Stores bsd.s[index] unchanged; the date, percentage, currency and length variants below
        // pass the same text to their own feature constructors instead.
        return bsd -> new StringFeature(name, bsd.s[index]);
    }

    public BaseDataStructureToFeatureTuner getDateFeatureInitialization(String name, int index, String format) {
        return bsd -> new DateFeature(name, bsd.s[index], format);
    }

    public BaseDataStructureToFeatureTuner getPercentageFeatureInitialization(String name, int index) {
        return bsd -> new PercentageFeature(name, bsd.s[index]);
    }

    public BaseDataStructureToFeatureTuner getCurrencyFeatureInitialization(String name, int index, String format) {
        return bsd -> new CurrencyFeature(name, bsd.s[index], format);
    }

    public BaseDataStructureToFeatureTuner getLengthFeatureInitialization(String name, int index) {
        return bsd -> new LengthFeature(name, bsd.s[index]);
    }

    public BaseDataStructureToFeatureTuner getNumericTargetInitialization(String name) {
        // A null target becomes NaN, which NumericFeature reports as missing, so records without a
        // target still yield a feature.
        return bsd -> new NumericFeature(name, bsd.target != null ? (double) bsd.target : Double.NaN);
    }

    public BaseDataStructureToFeatureTuner getSeriesIdInitialization(String name) {
        return bsd -> new StringFeature(name, bsd.seriesId);
    }

    /**
     * With replacement -1, "3.5" gives 3.5, "abc" gives -1 and "" gives NaN. Empty text therefore
     * counts as missing, while unreadable text takes the replacement.
     */
    public FeatureLogic getStringToNumericTransform(String name, double replacement) {
        return featureSource -> {
            Feature f =  featureSource.getFeature();
            String s = f.getStringValue();
            double value;
            if (s.length() == 0) {
                value = Double.NaN;
            } else {
                try {
                value = Double.parseDouble(s);
                } catch (Exception e) {
                    value = replacement;
                }
            }
            return new NumericFeature(name, value);
        };
    }

    public FeatureLogic getNumericToNumericTransform(String name) {
        return featureSource -> {
            Feature f =  featureSource.getFeature();
            // Copies the numeric value under a new name, which renames or duplicates a column.
            return new NumericFeature(name, f.getDoubleValue());
        };
    }

    public FeatureLogic getStringToStringTransform(String name) {
        return featureSource -> {
            Feature f =  featureSource.getFeature();
            return new StringFeature(name, f.getStringValue());
        };
    }

    /**
     * NaN becomes "", whole numbers lose the fraction and other values keep the Double.toString
     * form: 3.0 gives "3", 3.25 gives "3.25".
     */
    public FeatureLogic getDoubleToStringTransform(String name) {
        return featureSource -> {
            Feature f =  featureSource.getFeature();
            double d = f.getDoubleValue();
            String value;
            if (Double.isNaN(d)) {
                value = "";
            } else {
                // Comparing with the floor detects whole values, so they print without the ".0"
                // that Double.toString would add.
                if (d == Math.floor(d)) {
                    value = Long.toString((long)d);
                } else {
                    value = Double.toString(d);
                }
            }
            return new StringFeature(name, value);
        };
    }

    public FeatureLogic getDateToDoubleTransform(String name, char date_type, double replacement) {
        return featureSource -> {
            // The cast sits outside the try, so a source feature that is not a DateFeature throws
            // ClassCastException rather than yielding the replacement.
            DateFeature f = (DateFeature) featureSource.getFeature();
            double value;
            try {
                // Each letter selects one calendar field of the DateFeature; any other letter
                // yields the replacement, as does any exception thrown while reading the field.
                switch (date_type) {
                case 'Y' : value = f.getYear(); break;
                case 'm' : value = f.getMonth(); break;
                case 'd' : value = f.getDayOfMonth(); break;
                case 'A' : value = f.getDayOfWeek(); break;
                case 'U' : value = f.getWeek(); break;
                case 'H' : value = f.getHourOfDay(); break;
                case 'j' : value = f.getDayOfYear(); break;
                default : value = replacement;
                }
            } catch (Exception e) {
                value = replacement;
            }
            return new NumericFeature(name, value);
        };
    }

    /**
     * Reuses the numeric date transform and prints the value as an integer; NaN, for example from
     * a NaN replacement, becomes "".
     */
    public FeatureLogic getDateToStringTransform(String name, char date_type, double replacement) {
        return features -> {
            Feature feature = getDateToDoubleTransform(name, date_type, replacement).transform(features);
            double v = feature.getDoubleValue();
            String result;
            if (Double.isNaN(v)) {
                result = "";
            } else {
                result = Integer.toString((int)v);
                // Only the 'U' field is zero-padded to two digits, so week 7 prints as "07" while
                // month 7 prints as "7".
                if (date_type == 'U' && v < 10 && v >= 0) {
                    result = '0' + result;
                }
            }
            return new StringFeature(name, result);
        };
    }

    /**
     * Parses the text and truncates toward zero: "12.9" gives "12" and "-3.7" gives "-3". Text
     * that does not parse, text reading NaN, and null (for which parseDouble throws) all give "".
     */
    public FeatureLogic getStringToIntToStringTransform(String name) {
        return features -> {
            Feature f = features.getFeature();
            String v = f.getStringValue();
            String result;
            try {
                double d = Double.parseDouble(v);
                if (Double.isNaN(d)) {
                    result = "";
                } else {
                    result = Long.toString((long)d);
                }
            } catch (Exception e) {
                result = "";
            }
            return new StringFeature(name, result);
        };
    }

    /**
     * Same truncation, but starting from the numeric value: 4.99 gives "4" and NaN gives "".
     */
    public FeatureLogic getIntToStringTransform(String name) {
        return featureSource -> {
            Feature f =  featureSource.getFeature();
            double d = f.getDoubleValue();
            String result;
            if (Double.isNaN(d)) {
                result = "";
            } else {
                result = Long.toString((long)d);
            }
            return new StringFeature(name, result);
        };
    }

    /**
     * Evaluates formula with exp4j, after adding comparison operators, ** for power, its own / and
     * a where(condition, then, else) function. Each key of formulaVarToVariable is a formula
     * variable, and its value names the feature to read. Only the source's single feature goes
     * into featuresMap, so every mapped name must equal featureSource.getFeatureName().
     */
    public FeatureLogic getUserTransform(String name, String formula, Map<String, String> formulaVarToVariable) {
        return featureSource -> {
            // The operators and the expression are built anew on each call, so no parsed state is
            // shared between calls.
            final Map<String, Feature> featuresMap = new HashMap<>();
            featuresMap.put(featureSource.getFeatureName(), featureSource.getFeature());
            // Comparisons return 1 or 0 and sit one precedence step below addition, so in "a + b
            // >= c" the sum is computed before the comparison.
            Operator gteq = new Operator(">=", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] >= values[1]) {
                        return 1d;
                    } else {
                        return 0d;
                    }
                }
            };
            Operator noteq = new Operator("!=", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] != values[1]) {
                        return 1d;
                    } else {
                        return 0d;
                    }
                }
            };
            Operator eq = new Operator("==", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] == values[1]) {
                        return 1d;
                    } else {
                        return 0d;
                    }
                }
            };
            Operator gt = new Operator(">", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] > values[1]) {
                        return 1d;
                    } else {
                        return 0d;
                    }
                }
            };

            Operator ls = new Operator("<", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] < values[1]) {
                        return 1d;
                    } else {
                        return 0d;
                    }
                }
            };

            Operator lseq = new Operator("<=", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] <= values[1]) {
                        return 1d;
                    } else {
                        return 0d;
                    }
                }
            };

            // Precedence 9999 is above every operator registered here, so "x / 2 ** 2" divides x
            // by 4.
            Operator pow = new Operator("**", 2, true, 9999) {
                @Override
                public double apply(double[] values) {
                    return Math.pow(values[0], values[1]);
                }
            };

            // Plain floating-point division: a zero divisor gives infinity or NaN instead of
            // throwing, and infinities are turned into NaN after evaluation.
            Operator division = new Operator("/", 2, true, 1000) {
                @Override
                public double apply(double[] values) {
                    return values[0] / values[1];
                }
            };

            Expression expresssion = new ExpressionBuilder(formula)
                    .operator(gteq)
                    .operator(gt)
                    .operator(eq)
                    .operator(noteq)
                    .operator(ls)
                    .operator(division)
                    .operator(lseq)
                    .operator(pow)
                    .function(new Function("where", 3) {
                        @Override
                        public double apply(double...doubles) {
                            // The condition counts as true only when it equals exactly 1, the
                            // value the comparisons return; anything else selects the third
                            // argument.
                            return doubles[0] == 1 ? doubles[1] : doubles[2];
                        }
                    })
                    .variables(formulaVarToVariable.keySet())
                    .build();
            for (String varName : formulaVarToVariable.keySet()) {
                expresssion.setVariable(varName, featuresMap.get(formulaVarToVariable.get(varName)).getDoubleValue());
            }
            double output = expresssion.evaluate();
            // Infinite results such as 1 / 0 become NaN, so they read as missing values
            // downstream.
            if (Double.isInfinite(output)) {
                output = Double.NaN;
            }
            return new NumericFeature(name, output);
        };
    }

    /**
     * A token is a run of at least two letters, digits or underscores in any script. Single
     * characters and punctuation are dropped, and matching is case-sensitive.
     */
    private static final Pattern WORD_TOKENIZER_PATTERN = Pattern.compile("[\\p{L}\\p{N}\\_]{2,}");

    /**
     * Cosine similarity between the word-count vectors of the first two features of a
     * MultipleFeatureSource; any further features are ignored. Example: "red red car" and "red
     * bus" give {red:2, car:1} and {red:1, bus:1}. The numerator is 2, the denominator sqrt(5 * 2)
     * ≈ 3.162, and the result ≈ 0.632.
     */
    public FeatureLogic getTextSimilarity(String name){
        return featureSource -> {
            // tokenize and count words
            java.util.function.Function<String, Map<String, Integer>> tokenize = text -> {
                Matcher m = WORD_TOKENIZER_PATTERN.matcher(text);
                Map<String, Integer> tokens = new HashMap<>();
                while (m.find()) {
                    String word = m.group();
                    tokens.put(word, tokens.getOrDefault(word, 0) + 1);
                }
                return tokens;
            };
            java.util.function.Function<Map<String, Integer>, Double> getSquaredSum = map -> {
                double sum = 0.0;
                for (Map.Entry<String, Integer> e : map.entrySet()) {
                    sum += Math.pow(e.getValue(), 2);
                }
                return sum;
            };

            FeatureSource.MultipleFeatureSource store = (FeatureSource.MultipleFeatureSource) featureSource;

            final String l = store.getFeatures()[0].getStringValue();
            final Map<String, Integer> first = tokenize.apply(l);

            final String r = store.getFeatures()[1].getStringValue();
            final Map<String, Integer> second = tokenize.apply(r);

            double numerator = 0.0;
            for (String key : first.keySet()) {
                numerator += first.get(key) * second.getOrDefault(key, 0);
            }

            final double result;
            // No shared token, which includes an empty text, gives 0 without computing the norms.
            if (numerator == 0.0) result = 0.0;
            else {
                double denominator = Math.sqrt(getSquaredSum.apply(first) * getSquaredSum.apply(second));
                // A vanishing denominator yields 0 instead of a division.
                if (denominator < 1e-12) result = 0.0;
                else result = numerator / denominator;
            }
            return new NumericFeature(name, result);
        };
    }

    /**
     * Joins the string values of the first two features with the separator, so "US", "_" and "NY"
     * give "US_NY"; a single-feature source fails the cast.
     */
    public FeatureLogic getInteractionTransform(String name, String separator) {
        return featureSource -> {
            FeatureSource.MultipleFeatureSource store = (FeatureSource.MultipleFeatureSource) featureSource;
            String result = store.getFeatures()[0].getStringValue() + separator + store.getFeatures()[1].getStringValue();
            return new StringFeature(name, result);
        };
    }

    /**
     * Subtracts the source's own feature from the date column, both DateFeatures. The inner source
     * must hold one feature, since getFeature on a multi-feature source throws.
     */
    public FeatureLogic getDateDurationTransform(String name) {
        return featureSource -> {
            FeatureSource.DateDependedSource store = (FeatureSource.DateDependedSource) featureSource;
            DateFeature first = store.getDate();
            DateFeature second = (DateFeature) store.getFeature();
            long firstMillis = first.getMilliseconds();
            long secondMillis = second.getMilliseconds();
            final long diff = firstMillis - secondMillis;
            double value;

            // Seconds are used only when both formats contain the letter m; otherwise the result
            // is whole days, truncated toward zero. A difference of 90,000,000 ms gives 90000.0
            // seconds or 1 day, and -90,000,000 ms gives -1 day.
            if (first.getFormat().contains("m") && second.getFormat().contains("m")) {
                value = diff / 1000.0;
            } else {
                long dayMillis = 24*60*60*1000;
                long result = diff / dayMillis;
                value = (double) result;
            }
            return new NumericFeature(name, value);
        };
    }

    public Executor getNumericRollingBasedFeature(String name, ExecutionParams params) {
        // Passes this feature's name, the record's series id and timestamp, and the fixed params
        // to the aggregator, whose result is returned unchanged.
        return (bsd, aggregator) -> aggregator.execute(name, bsd.seriesId, bsd.timestamp, params);
    }
}
