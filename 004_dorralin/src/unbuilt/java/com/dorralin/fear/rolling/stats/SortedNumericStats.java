/*
 * Tracks a rolling window twice: a LinkedList in arrival order with NaN included, and a sorted
 * array holding only the non-NaN values, so min, max and median are read without sorting on each
 * request. add inserts into the sorted array by binary search, and removeFirst finds the oldest
 * value there and deletes it; both refresh the cached min and max. The number of live sorted
 * entries is derived as list size minus NaN count rather than stored. execute maps the requested
 * statistic to a cached or indexed value and wraps it in a NumericFeature.
 */
package com.dorralin.fear.rolling.stats;

import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.feature.FeatureSource;
import com.dorralin.fear.feature.NumericFeature;
import com.dorralin.fear.rolling.ExecutionParams;
import com.dorralin.fear.rolling.RollingBasedFeature;
import com.dorralin.fear.rolling.params.NumericExecutionParams;

import java.util.Arrays;
import java.util.LinkedList;

public class SortedNumericStats implements RollingBasedFeature {

    private static final long serialVersionUID = 1L;

    private final String sourceName;
    private final LinkedList<Double> values;

    /**
     * Only sets the sorted array's starting capacity of size * 2 and is passed on by copy; the
     * array can grow past it.
     */
    private final int size;
    private double[] window;
    private double min = Double.NaN;
    private double max = Double.NaN;
    /**
     * Count of NaN entries in values, which have no slot in the sorted array.
     */
    private int nanCount = 0;

    public SortedNumericStats(final String parent, final int size) {
        window = new double[size * 2];
        Arrays.fill(window, Double.NaN);
        values = new LinkedList<>();
        sourceName = parent;
        this.size = size;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public void add(final FeatureSource featureSource) {
        final double value = featureSource.getFeature().getDoubleValue();
        if (!Double.isNaN(value)) {
            // Taken before values.add, so hi is the count before insertion and, afterwards, the
            // index of the new last element, which becomes max.
            final int hi = getWindowSize();
            if (hi >= window.length) {
                windowDoubling();
            }
            binaryInsertToWindow(value, 0, hi);
            min = window[0];
            max = window[hi];
        } else {
            nanCount++;
        }
        // Appended after the insert because the insertion helpers read getWindowSize and expect
        // the old count.
        values.add(value);
    }

    @Override
    public void removeFirst() {
        if (values.isEmpty()) {
            return;
        }
        final double value = values.removeFirst();
        if (Double.isNaN(value)) {
            nanCount--;
            return;
        }
        min = Double.NaN;
        max = Double.NaN;
        // values has already lost the element, so size is the count after removal and the search
        // spans indices 0 to size inclusive, covering the old last slot.
        final int size = getWindowSize();
        binaryRemoveFromWindow(value, 0, size);
        // When the last non-NaN value leaves, min and max stay NaN.
        if (size > 0) {
            min = window[0];
            max = window[size - 1];
        }
    }

    @Override
    public Feature execute(final String featureName, final long timestamp, final ExecutionParams params) {
        if (!(params instanceof NumericExecutionParams)) {
            throw new IllegalArgumentException("Illegal execution params");
        }
        return new NumericFeature(featureName, calculate((NumericExecutionParams) params));
    }

    @Override
    public RollingBasedFeature copy() {
        return new SortedNumericStats(sourceName, size);
    }

    private double calculate(final NumericExecutionParams params) {
        // Unlike NumericStats there is no flag result; an empty or all-NaN window always gives
        // NaN.
        if (getWindowSize() == 0) {
            return Double.NaN;
        }
        double value;
        switch (params.getExecution()) {
            case MIN:
            case MIN2: {
                value = min;
                break;
            }
            case MAX:
            case MAX2: {
                value = max;
                break;
            }
            case MEDIAN: {
                final int size = getWindowSize();
                // E.g. sorted [1, 3, 5] gives index 1 and median 3; [1, 3, 5, 7] averages indices
                // 1 and 2 to give 4.
                final int indexOfMedian = size / 2;
                if (size % 2 != 0) {
                    value = window[indexOfMedian];
                } else {
                    value = (window[indexOfMedian - 1] + window[indexOfMedian]) / 2d;
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unsupported [" + params.getExecution() + "] execution");
        }
        if (params.isLogTransform()) {
            value = Math.log(value);
        }
        return value;
    }

    private int getWindowSize() {
        return values.size() - nanCount;
    }

    /**
     * Recursion narrows to a position, then the tail shifts one slot right to make room. E.g.
     * inserting 3 into [2, 4]: mid 1 holds 4, so it recurses on (0, 0), steps past 2 to position
     * 1, shifts 4 to index 2 and yields [2, 3, 4].
     */
    private void binaryInsertToWindow(final double value, int lo, int hi) {
        if (lo < hi) {
            final int mid = (hi - lo) / 2 + lo;
            if (window[mid] < value) {
                binaryInsertToWindow(value, mid + 1, hi);
            } else if (window[mid] > value) {
                binaryInsertToWindow(value, lo, mid - 1);
            } else {
                // An equal value was found, so the new copy goes at mid and the rest shifts right.
                System.arraycopy(window, mid, window, mid + 1, getWindowSize() - mid);
                window[mid] = value;
            }
            return;
        }
        int pos = Math.max(hi, lo);
        final int size = getWindowSize();
        if (size > 0 && pos < size && window[pos] < value) {
            pos++;
        }

        if (pos != size) {
            System.arraycopy(window, pos, window, pos + 1, size - pos);
        }
        window[pos] = value;
    }

    /**
     * Throws a RuntimeException when the slot the search settles on does not hold the value,
     * meaning the sorted array and values no longer agree.
     */
    private void binaryRemoveFromWindow(final double value, int lo, int hi) {
        if (lo < hi) {
            final int mid = (hi - lo) / 2 + lo;
            if (window[mid] < value) {
                binaryRemoveFromWindow(value, mid + 1, hi);
            } else if (window[mid] > value) {
                binaryRemoveFromWindow(value, lo, mid - 1);
            } else {
                removeFromWindow(mid);
            }
            return;
        }
        final int pos = Math.max(hi, lo);
        if (Double.compare(window[pos], value) != 0) {
            throw new RuntimeException(String.format("The removable value [%f] does not exist in the window", value));
        }
        removeFromWindow(pos);
    }

    private void removeFromWindow(final int pos) {
        final int newSize = getWindowSize();
        if (pos != newSize) {
            // Shifts the tail left over pos, then marks the freed last slot NaN; e.g. removing
            // index 0 from [2, 3, 4] with newSize 2 gives [3, 4, NaN].
            System.arraycopy(window, pos + 1, window, pos, newSize - pos);
        }
        window[newSize] = Double.NaN;
    }

    private void windowDoubling() {
        // Doubles capacity and keeps existing entries in place; add calls it once the live count
        // reaches the array length.
        final double[] newWindow = new double[window.length * 2];
        System.arraycopy(window, 0, newWindow, 0, window.length);
        window = newWindow;
    }

    @Override
    public String toString() {
        return "SortedNumericStats{"
                + "source=" + sourceName
                + ", window=" + Arrays.toString(window)
                + ", values=" + values
                + ", size=" + size
                + ", min=" + min
                + ", max=" + max
                + ", nanCount=" + nanCount
                + '}';
    }
}
