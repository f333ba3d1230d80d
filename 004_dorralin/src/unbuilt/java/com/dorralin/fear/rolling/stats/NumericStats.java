/*
 * Keeps every incoming double from a feature source, NaN included, in arrival order and computes
 * one numeric statistic over them on request. add appends and removeFirst drops the oldest, so the
 * caller sets the window's bounds. execute picks the statistic from the NumericExecutionParams and
 * wraps the result in a NumericFeature named by the caller. Most statistics skip NaN entries,
 * while LOG and SEQ_DIFF read the raw last entries. An optional natural log is applied to the
 * result afterward.
 */
package com.dorralin.fear.rolling.stats;

import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.feature.FeatureSource;
import com.dorralin.fear.feature.NumericFeature;
import com.dorralin.fear.rolling.ExecutionParams;
import com.dorralin.fear.rolling.RollingBasedFeature;
import com.dorralin.fear.rolling.params.NumericExecutionParams;

import java.util.Iterator;
import java.util.LinkedList;

public class NumericStats implements RollingBasedFeature {

    private static final long serialVersionUID = 1L;

    /**
     * Raw values in arrival order, oldest first; NaN entries stay in so removeFirst keeps pace
     * with the caller's additions.
     */
    private final LinkedList<Double> window = new LinkedList<>();
    private final String sourceName;

    public NumericStats(final String parent) {
        sourceName = parent;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public void add(final FeatureSource featureSource) {
        window.add(featureSource.getFeature().getDoubleValue());
    }

    @Override
    public void removeFirst() {
        // Removing from an empty window does nothing, where LinkedList.removeFirst would throw.
        if (window.isEmpty()) {
            return;
        }
        window.removeFirst();
    }

    @Override
    public Feature execute(final String featureName, final long timestamp, final ExecutionParams params) {
        // Any params type other than NumericExecutionParams, null included, is rejected, since
        // only that type carries the statistic to compute.
        if (!(params instanceof NumericExecutionParams)) {
            throw new IllegalArgumentException("Illegal execution params");
        }
        return new NumericFeature(featureName, calculate((NumericExecutionParams) params));
    }

    @Override
    public RollingBasedFeature copy() {
        // The copy shares only the source name and starts with an empty window, so no values carry
        // over.
        return new NumericStats(sourceName);
    }

    private double calculate(final NumericExecutionParams params) {
        // A window holding only NaN counts as empty: the result is 1 when flag extraction is on,
        // else NaN, and the log transform is skipped.
        if (isWindowEmpty()) {
            if (params.isExtractFlags()) {
                return 1;
            } else {
                return Double.NaN;
            }
        }
        double value;
        switch (params.getExecution()) {
            case MEAN: {
                final double[] res = calculateWindowSum();
                // The empty check above guarantees at least one non-NaN value, so the count is
                // never zero here; e.g. [2, NaN, 4] gives 6 / 2 = 3.
                value = res[0] / res[1];
                break;
            }
            case STD:
            case STD2: {
                final double[] res = calculateWindowSum();
                final double mean = res[0] / res[1];

                double sumSTD = 0.0;
                for (final Double x : window) {
                    if (Double.isNaN(x)) {
                        continue;
                    }
                    sumSTD += Math.pow((x - mean), 2);
                }
                // Sample deviation with n - 1 in the divisor; e.g. [2, 4] has mean 3 and squared
                // deviations summing to 2, so sqrt(2 / 1) ≈ 1.414. A single non-NaN value gives 0
                // / 0, which is NaN.
                value = Math.sqrt(sumSTD / (res[1] - 1));
                break;
            }
            case VELOCITY: {
                value = calculateVelocity();
                break;
            }
            case ACCELERATION: {
                value = calculateAcceleration();
                break;
            }
            case LOG: {
                // Uses the newest raw entry even if it is NaN; NaN and non-positive values both
                // yield NaN.
                value = window.getLast();
                value = value <= 0 ? Double.NaN : Math.log(value);
                break;
            }
            case SEQ_DIFF: {
                // Difference of the two newest raw entries, newest minus previous; a NaN in either
                // propagates.
                if (window.size() > 1) {
                    final Iterator<Double> descendingIterator = window.descendingIterator();
                    final double last = descendingIterator.next();
                    value = last - descendingIterator.next();
                } else {
                    value = Double.NaN;
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unsupported [" + params.getExecution() + "] execution");
        }
        if (params.isLogTransform()) {
            // Applied to any statistic; a negative result becomes NaN and zero becomes negative
            // infinity.
            value = Math.log(value);
        }
        return value;
    }

    private boolean isWindowEmpty() {
        // Returns false at the first non-NaN entry, so only an empty or all-NaN list counts as
        // empty.
        for (final Double x : window) {
            if (!Double.isNaN(x)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return {sum, count of non-NaN values}
     */
    private double[] calculateWindowSum() {
        double sum = 0.0;
        int i = 0;
        for (final Double e : window) {
            if (Double.isNaN(e)) {
                continue;
            }
            sum += e;
            i++;
        }
        return new double[]{sum, i};
    }

    /**
     * Weighted sum of the newest up to four non-NaN values, with the weights chosen by how many
     * there are; each weight set sums to zero, so a constant window gives 0. E.g. values 1, 2, 3
     * give 1.5*3 - 2*2 + 0.5*1 = 1.
     */
    private double calculateVelocity() {
        final double coef14 = 11 / 6d;
        final double coef24 = -3.0;
        final double coef34 = 1.5;
        final double coef44 = -1 / 3d;
        final double coef13 = 1.5;
        final double coef23 = -2;
        final double coef33 = .5;
        final double coef12 = 1;
        final double coef22 = -1;

        int winSize = 0;
        // Sized to the raw count; only the first winSize slots are filled, with the non-NaN values
        // in order.
        final double[] values = new double[window.size()];
        for (final Double x : window) {
            if (Double.isNaN(x)) {
                continue;
            }
            values[winSize++] = x;
        }
        // winSize is at least 1 here because calculate returns early on an all-NaN window.
        switch (winSize) {
            case 1:
                return 0d;
            case 2:
                return coef12 * values[1] + coef22 * values[0];
            case 3:
                return coef13 * values[2] + coef23 * values[1] + coef33 * values[0];
            default:
                return coef14 * values[winSize - 1]
                        + coef24 * values[winSize - 2]
                        + coef34 * values[winSize - 3]
                        + coef44 * values[winSize - 4];
        }
    }

    /**
     * Same scheme as calculateVelocity with other weights, returning 0 for fewer than three
     * non-NaN values; e.g. 1, 4, 9 give 9 - 8 + 1 = 2, and 1, 4, 9, 16 give 32 - 45 + 16 - 1 = 2.
     */
    private double calculateAcceleration() {
        final double coef14 = 2.0;
        final double coef24 = -5.0;
        final double coef34 = 4.0;
        final double coef44 = -1.0;
        final double coef13 = 1.0;
        final double coef23 = -2.0;
        final double coef33 = 1.0;

        int winSize = 0;
        final double[] values = new double[window.size()];
        for (final Double x : window) {
            if (Double.isNaN(x)) {
                continue;
            }
            values[winSize++] = x;
        }
        switch (winSize) {
            case 1:
            case 2:
                return 0d;
            case 3:
                return coef13 * values[2] + coef23 * values[1] + coef33 * values[0];
            default:
                return coef14 * values[winSize - 1]
                        + coef24 * values[winSize - 2]
                        + coef34 * values[winSize - 3]
                        + coef44 * values[winSize - 4];
        }
    }

    @Override
    public String toString() {
        // Lists raw entries in order, NaN included.
        final StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < window.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            final Double v = window.get(i);
            sb.append(v);
        }
        sb.append("]");
        return sb.toString();
    }
}
