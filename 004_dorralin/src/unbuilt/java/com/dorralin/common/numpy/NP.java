package com.dorralin.common.numpy;

import com.dorralin.common.util.DRArrayList;
import com.dorralin.common.util.DRList;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.BinaryOperator;
import java.util.function.Predicate;

/**
 * A class to provide common numerical python functions.
 *
 * All arguments are expected to be non-null and valid.
 */
public class NP {

    /**
     * Every element-wise method below calls this first, so a length mismatch fails fast with
     * IllegalArgumentException instead of a NoSuchElementException or IndexOutOfBoundsException
     * partway through.
     */
    private static <A, B> void validateSize(DRList<A> a, DRList<B> b) {
        if (a.size() != b.size()) {
            throw new IllegalArgumentException("a.size != b.size");
        }
    }

    /**
     * Digitize from Numpy. For every value of x the result holds the index i of the bin it falls into,
     * where bins[i-1] <= x < bins[i]; values greater than or equal to the last bin get bins.size().
     */
    public static DRList<Long> digitize(DRList<Long> x, DRList<Long> bins) {
        DRList<Long> result = new DRArrayList<>(x.size());

        // Persists across values of x, so each search starts at the bin the previous value landed
        // in; with unsorted x a smaller value after a larger one gets a bin index that is too
        // high.
        int lastBinIndex = 0;

        for (Long value : x) {
            boolean isOutOfRange = true;

            //Iterating from lastBinIndex, so x is expected to be sorted.
            for (int binIndex = lastBinIndex; binIndex < bins.size(); binIndex++) {
                Long bin = bins.get(binIndex);

                //x is past the current bin, try the next one.
                if (value > bin) continue;
                if (value < bin) { //x less than the current bin but not less than the previous.
                    result.add((long) binIndex);
                } else { //x is equal to the current bin
                    // Example: bins [1, 3, 5], value 3 gives 2, the same as value 4, because
                    // bins[1] <= x < bins[2].
                    result.add((long) binIndex + 1);
                }
                isOutOfRange = false;
                // Stores binIndex, not the returned index, so a following equal value is compared
                // against the same bin again.
                lastBinIndex = binIndex;
                break; //found bin
            }

            // Also reached for every value when bins is empty, giving 0.
            if (isOutOfRange) {
                //X greater than the last bin
                result.add((long) bins.size());
            }
        }

        return result;
    }

    /**
     * Returns a filtered list of values contained in target iff the predicate return true
     * @param target is the target list to search for values
     * @param predicate is the filter predicate to match values in the target list against
     * @return is the filtered list constructed from the target list
     */
    public static <T> DRList<T> filter(DRList<T> target, Predicate<T> predicate) {
        DRList<T> result = new DRArrayList<>();
        for (T value : target) {
            if (predicate.test(value)) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * @param  target is the target list to search for values
     * @param predicate is the filter predicate to match values in the target list against
     * @return is the filtered list of indexes of the matching values
     */
    public static <T> DRList<Integer> getIndexesWhere(DRList<T> target, Predicate<T> predicate) {
        DRList<Integer> result = new DRArrayList<>();
        for (int i = 0; i < target.size(); i++) {
            if (predicate.test(target.get(i))) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Get the indexes of a and b where the predicate returns true
     */
    public static <A, B> DRList<Integer> getIndexesWhere(DRList<A> a, DRList<B> b, BiPredicate<A, B> predicate) {
        // Throws before any predicate call when the sizes differ.
        validateSize(a, b);
        DRList<Integer> result = new DRArrayList<>();
        for (int i = 0; i < a.size(); i++) {
            if (predicate.test(a.get(i), b.get(i))) {
                result.add(i);
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    /**
     * Return a list of values from a where the predicate gets applied to a and b
     */
    public static <A, B> DRList<A> getValuesWhere(DRList<A> a, DRList<B> b, BiPredicate<A, B> predicate) {
        validateSize(a, b);
        DRList<A> result = new DRArrayList<>();
        for (int i = 0; i < a.size(); i++) {
            if (predicate.test(a.get(i), b.get(i))) {
                result.add(a.get(i));
            }
        }
        return result;
    }

    /**
     * @param size number of items
     * @return a new list of size `size` of value `defaultValue`
     */
    public static <T extends Comparable<T>> DRList<T> build(int size, T defaultValue) {
        // Every slot holds the same defaultValue reference, not a copy.
        DRList<T> result = new DRArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(defaultValue);
        }
        return result;
    }

    public static DRList<Double> sum(DRList<Double> a, DRList<Double> b) {
        validateSize(a, b);

        DRList<Double> result = new DRArrayList<>(a.size());

        Iterator<Double> iterB = b.iterator();
        // a and b are walked in step; validateSize guarantees iterB never runs out.
        for (Double aItem : a) {
            result.add(aItem + iterB.next());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <A extends Number> DRList<A> subtract(DRList<A> a, DRList<A> b) {
        validateSize(a, b);
        DRList<A> result = new DRArrayList<>(a.size());
        // Returns early because the element type is taken from a.get(0), which needs at least one
        // element.
        if (a.isEmpty()) {
            return result;
        }

        BinaryOperator<A> binOper;
        // Only the first element decides the operator; a later element of another Number type is
        // still converted through doubleValue or longValue.
        if (a.get(0) instanceof Double) {
            binOper = (val1, val2) -> (A) new Double(val1.doubleValue() - val2.doubleValue());
        }
        else if (a.get(0) instanceof Long) {
            // Long subtraction wraps around on overflow and throws no error.
            binOper = (val1, val2) -> (A) new Long(val1.longValue() - val2.longValue());
        }
        else {
            throw new IllegalArgumentException("Type not supported yet");
        }

        Iterator<A> iterB = b.iterator();
        for(A aItem : a) {
            result.add(binOper.apply(aItem, iterB.next()));
        }
        return result;
    }

    public static DRList<Double> diff(DRList<Double> a) {
        // Holds one element fewer than a, or none for an empty list; a one-element list also gives
        // an empty result.
        DRList<Double> result = new DRArrayList<>(a.size() == 0 ? 0 : a.size() - 1);
        for (int i = 1; i < a.size(); i++) {
            result.add(a.get(i) - a.get(i - 1));
        }
        return result;
    }

    public static double dot(DRList<Double> a, DRList<Double> b) {
        validateSize(a, b);

        double result = 0;
        for (int i = 0; i < a.size(); i++) {
            // Returns 0 for two empty lists.
            result += a.get(i) * b.get(i);
        }

        return result;
    }

    public static DRList<Double> cumsum(DRList<Double> a) {
        DRList<Double> result = new DRArrayList<>(a.size());

        if (a.size() == 0) {
            return result;
        }
        result.add(a.get(0));

        for(int i = 1; i < a.size(); i++) {
            // Each entry builds on the previous running total. Example: [1, 2, 3] gives [1, 3, 6].
            result.add(result.get(i-1) + a.get(i));
        }

        return result;
    }

    public static <T> DRList<T> unique(DRList<T> a) {
        DRList<T> result = new DRArrayList<>();
        // The set is only for membership tests; result keeps the first occurrence of each value in
        // input order, unlike the sorted output of numpy unique.
        Set<T> unique = new HashSet<>();

        for(T value: a) {
            if (!unique.contains(value)) {
                result.add(value);
                unique.add(value);
            }
        }

        return result;
    }

    public static <T> DRList<T> append(DRList<T> a, DRList<T> b) {
        DRList<T> result = new DRArrayList<>(a.size() + b.size());
        for (T value: a) {
            result.add(value);
        }

        for (T value: b) {
            result.add(value);
        }
        return result;
    }

    public static DRList<Long> range(int start, int size) {
        DRList<Long> result = new DRArrayList<>(size);
        for(int j = 0; j < size; j++) {
            // Adds in int before widening to long, so start + j can overflow int for large values.
            result.add((long) (start + j));
        }
        return result;
    }

}
