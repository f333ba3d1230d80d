/*
 * Maintains a window of doubles taken from the first feature of each row and computes order
 * statistics, mean, sample deviation, lags, finite-difference velocity and acceleration, log and
 * step difference over it. add and removeFirst keep three things in step: a plain list in arrival
 * order, a second list used for sorting, and a running sum. Sorting is lazy and happens only when
 * an order statistic is requested. Each result is wrapped in a NumericFeature named after the
 * Execution.
 */
package com.dorralin.fear.rolling;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.feature.NumericFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * calculates various stats of window, e.g. MAX MIN. Stats can be log-transformed.
 * Note, this implicit assumption that input window contains numerics (either initial aggregates,
 * or log-transformable additional aggregates)
 */
public class NumericStats implements RollingBasedFeature {
    private List<Double> window; //window of features
    private List<Double> sortedWindow; //sorted window of features
    private boolean needToSortSortedWindow = true; // true if window was modified using add or removeFirst
    private Double sumOfWindow = 0.0; //sum of elements from window
    private final String[] parents; //array of features names


    /**
     * Starts with empty windows; parents holds the single aggregated field name.
     */
    public NumericStats(String parent) {
        this.window = new ArrayList<Double>();
        this.sortedWindow = new ArrayList<Double>();
        this.parents = new String[]{parent};
    }

    @Override
    public String[] getAggregates() {
        return parents;
    }

    @Override
    public void add(Feature[] features) {
        // Only features[0] is read; any further entries are ignored.
        double input = features[0].getDoubleValue();
        window.add(input);
        sortedWindow.add(input);
        sumOfWindow += input;
        needToSortSortedWindow = true;
    }

    @Override
    public void removeFirst() {
        double firstElement = window.get(0);
        window.remove(0);
        // Boxing to Double selects List.remove(Object), which removes one equal value rather than
        // an index. With duplicates, whichever equal copy is removed leaves the same sorted
        // contents.
        sortedWindow.remove(Double.valueOf(firstElement));
        sumOfWindow -= firstElement;
        needToSortSortedWindow = true;
    }

    @Override
    public Feature execute(ExecutionParams params) {
        // A bare SimpleExecutionParams is rejected here.
        if(!(params instanceof NumericExecutionParams)) {
            throw new IllegalArgumentException("Illegal execution params");
        }

        // The feature name is the Execution name, for example "MEDIAN", not the parent field name.
        return new NumericFeature(params.getExecution().name(), calculate((NumericExecutionParams) params));
    }

    @Override
    public RollingBasedFeature copy() {
        // The copy shares only the field name; its windows and sum start empty.
        return new NumericStats(parents[0]);
    }

    /**
     * Order statistics read sortedWindow, MEAN and STD use the running sum, and positional cases
     * index window from its newest end.
     */
    private double calculate(NumericExecutionParams params) {
        double value;
        switch (params.getExecution()) {
            case MIN:
            case MIN2:
                sortSortedWindowIfNeed();
                value = this.sortedWindow.get(0);
                break;
            case MAX:
            case MAX2:
                sortSortedWindowIfNeed();
                value = this.sortedWindow.get(sortedWindow.size() - 1);
                break;
            case MEDIAN:
                sortSortedWindowIfNeed();
                // Example: sorted {1, 3, 4, 20} has size 4, so the index is 2 and the median is (3
                // + 4) / 2 = 3.5. For size 3 the element at index 1 is returned.
                int indexOfMedian = sortedWindow.size() / 2;
                if (sortedWindow.size() % 2 != 0) {
                    value = this.sortedWindow.get(indexOfMedian);
                } else {
                    value = (this.sortedWindow.get(indexOfMedian - 1) + this.sortedWindow.get(indexOfMedian)) / 2.0;
                }
                break;
            case MEAN:
                value = this.sumOfWindow / this.window.size();
                break;
            case STD:
            case STD2:
                // sample standard deviation: sqrt(sum((x_i - mean)^2) / (n - 1))
                double mean = this.sumOfWindow / this.window.size();
                double sumSTD = 0.0;
                for (Double windowElement : this.window) {
                    sumSTD += Math.pow(windowElement - mean, 2);
                }
                // With one element the divisor is 0, so 0.0 / 0 yields NaN.
                value = Math.sqrt(sumSTD / (this.window.size() - 1));
                break;
            case LAG:
                // Needs LagExecutionParams. Lag 1 returns the newest value and lag 2 the one
                // before it, so window {5, 6, 7} with lag 2 gives 6.
                value = this.window.get(this.window.size() - ((LagExecutionParams) params).lagSize());
                break;
            case VELOCITY:
                value = calculateVelocity();
                break;
            case ACCELERATION:
                value = calculateAcceleration();
                break;
            case LOG:
                value = this.window.get(this.window.size() - 1);
                // Non-positive values map to NaN rather than to the -Infinity that Math.log gives
                // for zero.
                value = value <= 0 ? Double.NaN : Math.log(value);
                break;
            case SEQ_DIFF:
                // With a single element the index is clamped to 0, so the difference is 0; for {5,
                // 6, 9} it is 9 - 6 = 3.
                value = this.window.get(this.window.size() - 1) - this.window.get(Math.max(this.window.size() - 2, 0));
                break;
            default:
                throw new UnsupportedOperationException("Unsupported [" + params.getExecution() + "] execution");
        }

        // Applied to the result of the execution, so LOG with logTransform set takes the log
        // twice.
        if (params.isLogTransform()) {
            value = Math.log(value);
        }

        return value;
    }

    /**
     * Backward finite-difference estimate of the first derivative per step, using as many of the
     * newest points as exist, up to four. For the linear window {1, 2, 3, 4}: 11/6*4 - 3*3 + 3/2*2
     * - 1/3*1 = 1.0.
     */
    private double calculateVelocity() {
        double coef14 = 1.0 + 5.0 / 6.0;
        double coef24 = -3.0;
        double coef34 = 3.0 / 2.0;
        double coef44 = -1.0 / 3.0;
        double coef13 = 3.0 / 2.0;
        double coef23 = -2.0;
        double coef33 = 1.0 / 2.0;
        double coef12 = 1.0;
        double coef22 = -1.0;
        if (this.window.size() == 1) {
            return 0.0;
        } else if (this.window.size() == 2) {
            return coef12 * this.window.get(1) + coef22 * this.window.get(0);
        } else if (this.window.size() == 3) {
            return coef13 * this.window.get(2) +
                    coef23 * this.window.get(1) +
                    coef33 * this.window.get(0);
        } else {
            int lastIndex = this.window.size() - 1;
            return coef14 * this.window.get(lastIndex) +
                    coef24 * this.window.get(lastIndex - 1) +
                    coef34 * this.window.get(lastIndex - 2) +
                    coef44 * this.window.get(lastIndex - 3);
        }
    }

    /**
     * Backward finite-difference estimate of the second derivative; fewer than three points give
     * 0.0. For {1, 2, 3, 4}: 2*4 - 5*3 + 4*2 - 1*1 = 0, and for {1, 4, 9}: 9 - 8 + 1 = 2.
     */
    private double calculateAcceleration() {
        double coef14 = 2.0;
        double coef24 = -5.0;
        double coef34 = 4.0;
        double coef44 = -1.0;
        double coef13 = 1.0;
        double coef23 = -2.0;
        double coef33 = 1.0;
        if (this.window.size() == 1) {
            return 0.0;
        } else if (this.window.size() == 2) {
            return 0.0;
        } else if (this.window.size() == 3) {
            return coef13 * this.window.get(2) +
                    coef23 * this.window.get(1) +
                    coef33 * this.window.get(0);
        } else {
            int lastIndex = this.window.size() - 1;
            return coef14 * this.window.get(lastIndex) +
                    coef24 * this.window.get(lastIndex - 1) +
                    coef34 * this.window.get(lastIndex - 2) +
                    coef44 * this.window.get(lastIndex - 3);
        }
    }

    /**
     * Sorts only after add or removeFirst has flagged a change, so repeated order queries on an
     * unchanged window cost a single sort.
     */
    private void sortSortedWindowIfNeed() {
        if (this.needToSortSortedWindow) {
            Collections.sort(sortedWindow);
            needToSortSortedWindow = false;
        }
    }

    /**
     * Demonstrates the stats on a window of four over y. The first output uses {1, 20, 3, 4} and
     * gives MIN 1, MAX 20, MEDIAN 3.5 and MEAN 7.0; removeFirst after each print slides the window
     * by one.
     */
    public static void main(String[] args) {
        List<String> featuresNames = Arrays.asList("MIN", "MIN2", "MAX", "MAX2", "MEDIAN", "MEAN");
        int windowSize = 4;
        RollingBasedFeature feature = new NumericStats("y");
        double[] y = new double[]{1, 20, 3, 4, 5, 6, 7};
        List<BaseDataStructure> rowsToScore = new ArrayList<BaseDataStructure>();
        for (double d : y) {
            BaseDataStructure row = new BaseDataStructure();
            row.d = new DenseDoubleArray(1);
            row.d.add(d);
            row.target = d;
            rowsToScore.add(row);
        }

        System.out.println("input: " + Arrays.toString(y));
        System.out.println("windowSize: " + windowSize);
        System.out.println(featuresNames);
        int index = 1;
        Feature[] features = new Feature[1];
        for (BaseDataStructure row : rowsToScore) {
            features[0] = new NumericFeature("y", (Double) row.target);
            // Rows before the fourth only fill the window. From then on each row is added, the
            // stats are printed, and the oldest row is removed.
            if (index < windowSize) {
                feature.add(features);
            } else {
                feature.add(features);
                for (String funcName : featuresNames) {
                    ExecutionParams func = new NumericExecutionParams(Execution.valueOf(funcName), false);
                    System.out.println(func + ": " + feature.execute(func).getDoubleValue());
                }
                feature.removeFirst();
            }
            index++;
        }
    }
}
