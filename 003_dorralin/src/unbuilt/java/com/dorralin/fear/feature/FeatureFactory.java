/*
 * Builds the functions that create and transform features. Initializers turn one BaseDataStructure
 * record into a Feature by reading a fixed slot; transforms take an array of already built
 * features and return a new one under the given name; the rolling builder asks a HistoryAggregator
 * for a per-series value. No function here does work when created, only when applied, and every
 * result is a fresh Feature.
 */
package com.dorralin.fear.feature;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.fear.rolling.ExecutionParams;
import com.dorralin.fear.rolling.HistoryAggregator;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.operator.Operator;

public class FeatureFactory {

    /**
     * Tokens are runs of two or more letters, digits or underscores, so 'a big_cat 7' yields only
     * big_cat; one-character words are dropped.
     */
    private static final Pattern WORD_TOKENIZER_PATTERN = Pattern.compile("[\\p{L}\\p{N}\\_]{2,}");

    /**
     * index is captured now but read from bsd.d at apply time, so each record supplies its own
     * value.
     */
    public Function<BaseDataStructure, Feature> getNumericFeatureInitialization(String name, int index) {
        return bsd -> new NumericFeature(name, bsd.d.get(index));
    }

    public Function<BaseDataStructure, Feature> getStringFeatureInitialization(String name, int index) {
        return bsd -> new StringFeature(name, bsd.s[index]);
    }

    public Function<BaseDataStructure, Feature> getDateFeatureInitialization(final String name, final int index,
            final String format) {
        // Parsing is deferred: DateFeature parses the string only when a value or field is first
        // asked for.
        return bsd -> new DateFeature(name, bsd.s[index], format);
    }

    public Function<BaseDataStructure, Feature> getPercentageFeatureInitialization(String name, int index) {
        // The percentage and length constructors convert their text, so that conversion runs each
        // time this function is applied.
        return bsd -> new PercentageFeature(name, bsd.s[index]);
    }

    public Function<BaseDataStructure, Feature> getCurrencyFeatureInitialization(String name, int index, String format) {
        // Currency text is converted later, on the first getDoubleValue or getStringValue.
        return bsd -> new CurrencyFeature(name, bsd.s[index], format);
    }

    public Function<BaseDataStructure, Feature> getLengthFeatureInitialization(String name, int index) {
        return bsd ->  new LengthFeature(name, bsd.s[index]);
    }

    public Function<BaseDataStructure, Feature> getNumericTargetInitialization(String name) {
        // A null target becomes NaN rather than failing.
        return bsd -> new NumericFeature(name,
                bsd.target != null
                        ? (double) bsd.target
                        : Double.NaN);
    }

    /**
     * seriesId is taken as is; a null id gives a StringFeature holding null.
     */
    public Function<BaseDataStructure, Feature> getSeriesIdInitialization(String name) {
        return bsd -> new StringFeature(name, bsd.seriesId);
    }


    /**
     * Empty text maps to NaN, and text Double.parseDouble rejects maps to replacement: '' gives
     * NaN, 'abc' gives replacement, '3.5' gives 3.5.
     */
    public Function<Feature[], Feature> getStringToNumericTransform(final String name, final double replacement) {
        return features -> {
            if (features == null || features.length != 1) {
                throw new IllegalArgumentException("This transform could handle exactly one Feature.");
            }
            Feature f = features[0];
            // Called before the try, so an input without a string form still throws.
            String s = f.getStringValue();
            double value;
            if (s.length() == 0) {
                value = Double.NaN;
            } else {
                try {
                    value = Double.parseDouble(s);
                } catch (Exception ignored) {
                    value = replacement;
                }
            }

            return new NumericFeature(name, value);
        };
    }

    /**
     * Copies the double value under a new name; an input with no double form throws.
     */
    public Function<Feature[], Feature> getNumericToNumericTransform(final String name) {
        return features -> {
            if (features == null || features.length != 1) {
                throw new IllegalArgumentException("This transform could handle exactly one Feature.");
            }
            Feature f = features[0];

            return new NumericFeature(name, f.getDoubleValue());
        };
    }

    public Function<Feature[], Feature> getStringToStringTransform(final String name) {
        return features -> {
            if (features == null || features.length != 1) {
                throw new IllegalArgumentException("This transform could handle exactly one Feature.");
            }
            Feature f = features[0];

            return new StringFeature(name, f.getStringValue());
        };
    }

    /**
     * NaN becomes an empty string, and whole numbers lose the decimal part: 3.0 gives '3', 2.5
     * gives '2.5'.
     */
    public Function<Feature[], Feature> getDoubleToStringTransform(final String name) {
        return features -> {
            if (features == null || features.length != 1) {
                throw new IllegalArgumentException("This transform could handle exactly one Feature.");
            }
            Feature f = features[0];

            double d = f.getDoubleValue();
            String value;
            if (Double.isNaN(d)) {
                value = "";
            } else if (d == Math.floor(d)) {
                value = Long.toString((long) d);
            } else {
                value = Double.toString(d);
            }

            return new StringFeature(name, value);
        };
    }

    /**
     * Letters pick the field: U week, Y year, m month, d day of month, j day of year, A weekday
     * with Monday as 0, H hour; any other letter gives replacement.
     */
    public Function<Feature[], Feature> getDateToDoubleTransform(final String name, final char date_type,
            final double replacement) {
        return features -> {
            if (features == null || features.length != 1) {
                throw new IllegalArgumentException("This transform could handle exactly one Feature.");
            }
            // The cast sits outside the try, so a non-date input throws ClassCastException instead
            // of yielding replacement.
            DateFeature f = (DateFeature) features[0];

            double value;
            try {
                switch (date_type) {
                    case 'U': {
                        value = f.getWeek();
                        break;
                    }
                    case 'Y': {
                        value = f.getYear();
                        break;
                    }
                    case 'm': {
                        value = f.getMonth();
                        break;
                    }
                    case 'd': {
                        value = f.getDayOfMonth();
                        break;
                    }
                    case 'j': {
                        value = f.getDayOfYear();
                        break;
                    }
                    case 'A': {
                        value = f.getDayOfWeek();
                        break;
                    }
                    case 'H': {
                        value = f.getHourOfDay();
                        break;
                    }
                    default: {
                        value = replacement;
                    }
                }
            } catch (Exception ignored) {
                // A parse failure surfaces from getCalendar as a RuntimeException and is replaced
                // here.
                value = replacement;
            }

            return new NumericFeature(name, value);
        };
    }

    /**
     * Delegates to getDateToDoubleTransform, so the same letters and replacement apply; only a NaN
     * result, which can come from replacement alone, gives an empty string.
     */
    public Function<Feature[], Feature> getDateToStringTransform(final String name, final char date_type,
            final double replacement) {
        return features -> {
            Feature feature = getDateToDoubleTransform(name, date_type, replacement).apply(features);
            double v = feature.getDoubleValue();

            String result;

            if (Double.isNaN(v)) {
                result = "";
            } else {
                result = Integer.toString((int)v);
                // Only weeks are zero-padded to two digits: week 5 gives '05' and week 0 gives
                // '00', while month 3 stays '3'.
                if (date_type == 'U' && v < 10 && v >= 0) {
                    result = "0" + result;
                }
            }

            return new StringFeature(name, result);
        };
    }

    /**
     * Parses, then truncates toward zero: '3.9' gives '3' and '-2.7' gives '-2'; text that fails
     * to parse or reads as NaN gives an empty string.
     */
    public Function<Feature[], Feature> getStringToIntToStringTransform(String name) {
        return features -> {
            if (features == null || features.length != 1) {
                throw new IllegalArgumentException("This transform could handle exactly one Feature.");
            }
            Feature f = features[0];
            String v = f.getStringValue();

            String result;
            try {
                double d = Double.parseDouble(v);
                if (Double.isNaN(d)) {
                    result = "";
                } else {
                    result = Long.toString((long) d);
                }
            } catch (Exception ignored) {
                result = "";
            }

            return new StringFeature(name, result);
        };
    }

    /**
     * Same truncation as above, but from the double value, e.g. 7.8 gives '7'.
     */
    public Function<Feature[], Feature> getIntToStringTransform(String name) {
        return features -> {
            if (features == null || features.length != 1) {
                throw new IllegalArgumentException("This transform could handle exactly one Feature.");
            }
            Feature f = features[0];
            double d = f.getDoubleValue();

            String result;
            if (Double.isNaN(d)) {
                result = "";
            } else {
                result = Long.toString((long) d);
            }

            return new StringFeature(name, result);
        };
    }

    /**
     * formulaVarToVariable maps each formula variable to the name of an input feature. Every
     * mapped name must be among the inputs, since a missing one makes featuresMap.get return null
     * and getDoubleValue throw. The expression and its operators are rebuilt on every apply.
     */
    public Function<Feature[], Feature> getUserTransform(String name, String formula, Map<String, String> formulaVarToVariable) {

        return features -> {
            // Inputs are keyed by name; with duplicate names the later feature wins.
            Map<String, Feature> featuresMap = new HashMap<>();
            for (Feature f : features) {
                featuresMap.put(f.getName(), f);
            }

            // Comparison operators return 1.0 or 0.0 and bind below addition, so 'a + 1 > b'
            // compares a + 1 with b.
            Operator gteq = new Operator(">=", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] >= values[1]) {
                        return 1.0;
                    } else {
                        return 0.0;
                    }
                }
            };

            Operator noteq = new Operator("!=", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] != values[1]) {
                        return 1.0;
                    } else {
                        return 0.0;
                    }
                }
            };

            Operator eq = new Operator("==", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] == values[1]) {
                        return 1.0;
                    } else {
                        return 0.0;
                    }
                }
            };

            Operator gt = new Operator(">", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] > values[1]) {
                        return 1.0;
                    } else {
                        return 0.0;
                    }
                }
            };

            Operator ls = new Operator("<", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] < values[1]) {
                        return 1.0;
                    } else {
                        return 0.0;
                    }
                }
            };

            Operator lseq = new Operator("<=", 2, true, Operator.PRECEDENCE_ADDITION - 1) {
                @Override
                public double apply(double[] values) {
                    if (values[0] <= values[1]) {
                        return 1.0;
                    } else {
                        return 0.0;
                    }
                }
            };

            // ** is power, binding just below the library's own power precedence.
            Operator pow = new Operator("**", 2, true, Operator.PRECEDENCE_POWER - 1) {
                @Override
                public double apply(double[] values) {
                    return Math.pow(values[0], values[1]);
                }
            };

            Operator division = new Operator("/", 2, true, Operator.PRECEDENCE_DIVISION) {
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
                    .operator(lseq).operator(pow)
                    .function(new net.objecthunter.exp4j.function.Function("where", 3) {
                        @Override
                        public double apply(double... doubles) {
                            // where(c, x, y) takes x only when c is exactly 1.0, which is what the
                            // comparison operators produce; any other condition value picks y.
                            return (doubles[0] == 1.0) ? doubles[1] : doubles[2];
                        }
                    })
                    .variables(formulaVarToVariable.keySet())
                    .build();

            for (String varName : formulaVarToVariable.keySet()) {
                expresssion.setVariable(varName, featuresMap.get(formulaVarToVariable.get(varName)).getDoubleValue());
            }

            double output = expresssion.evaluate();
            // Infinities become NaN, e.g. 1 / 0 gives NaN here, the same result as 0 / 0.
            if (Double.isInfinite(output)) {
                output = Double.NaN;
            }
            return new NumericFeature(name, output);
        };
    }

    /**
     * Cosine similarity of the token-count vectors of the first two inputs' strings. Example: 'red
     * red car' against 'red bus' gives counts {red 2, car 1} and {red 1, bus 1}, numerator 2,
     * denominator sqrt(5 * 2) = 3.162, result about 0.632.
     */
    public Function<Feature[], Feature> getTextSimilarity(String name) {
        return features -> {

            Function<String, Map<String, Integer>> tokenize = text -> {
                Matcher m = WORD_TOKENIZER_PATTERN.matcher(text);
                Map<String, Integer> tokens = new HashMap<>();
                while (m.find()) {
                    String word = m.group();
                    tokens.put(word, tokens.getOrDefault(word, 0) + 1);
                }
                return tokens;
            };

            Function<Map<String, Integer>, Double> getSquaredSum = map -> {
                double doubleMap = 0;
                for (Map.Entry<String, Integer> e : map.entrySet()) {
                    doubleMap += Math.pow(e.getValue(), 2);
                }
                return doubleMap;
            };

            String l = features[0].getStringValue();
            Map<String, Integer> first = tokenize.apply(l);
            String r = features[1].getStringValue();
            Map<String, Integer> second = tokenize.apply(r);

            double numerator = 0;
            for (String key : first.keySet()) {
                numerator += (double) (first.get(key) * second.getOrDefault(key, 0));
            }

            double result;
            // No shared token returns 0 without computing the norms, which also covers inputs with
            // no tokens at all.
            if (numerator == 0) {
                result = 0.0;
            } else {
                double denominator = Math.sqrt(getSquaredSum.apply(first) * getSquaredSum.apply(second));
                if (denominator < 1e-12) {
                    result = 0.0;
                } else {
                    result = numerator / denominator;
                }
            }

            return new NumericFeature(name, result);
        };
    }

    /**
     * Joins the string forms of the first two inputs: 'NY', '_' and 'red' give 'NY_red'.
     */
    public Function<Feature[], Feature> getInteractionTransform(String name, String separator) {
        return features -> {
            String result = features[0].getStringValue() + separator + features[1].getStringValue();
            return new StringFeature(name, result);
        };
    }

    /**
     * First minus second, in epoch milliseconds. If both formats contain a lowercase m, the result
     * is seconds with a fraction, e.g. 90500 ms gives 90.5; otherwise it is whole days.
     */
    public Function<Feature[], Feature> getDateDurationTransform(String name) {
        return features -> {
            DateFeature first = (DateFeature) features[0];
            DateFeature second = (DateFeature) features[1];
            long firstMillis = first.getMilliseconds();
            long secondMillis = second.getMilliseconds();
            long diff = firstMillis - secondMillis;

            double value;
            if (first.getFormat().contains("m") && second.getFormat().contains("m")) {
                value = (double) diff / 1000;
            } else {
                final long dayMillis = 24 * 3600 * 1000;
                // diff / dayMillis is long division, truncated toward zero before the cast: 36
                // hours gives 1.0 and minus 36 hours gives -1.0.
                double result = diff / dayMillis;
                value = result;
            }

            return new NumericFeature(name, value);

        };
    }

    /**
     * Asks the aggregator for this record's series id with the given params and rewraps the
     * returned value as a numeric feature under name.
     */
    public BiFunction<BaseDataStructure, HistoryAggregator, Feature> getNumericRollingBasedFeature(
            final String name, final ExecutionParams params) {
        return (bsd, aggregator) -> {
            Feature f = aggregator.execute(bsd.seriesId, params);
            return new NumericFeature(name, f.getDoubleValue());
        };
    }
}
