/*
 * Builds sliding time windows from start onward. Each window spans windowSize time units, and each
 * next window moves both bounds forward by the step's unit count, computed with TimeUtils.find.
 * The first window is always added, and the last entry is replaced once the loop ends.
 */
package com.dorralin.fear;

import com.dorralin.common.time.TimeUtils;
import com.dorralin.fear.tuples.Tuples;

import java.util.ArrayList;
import java.util.List;

public class WindowUtil {
    public static List<TimeInterval> getWindowsBounds(long start, long end, int windowSize, Tuples.TimeStep timeStep,
                                                      boolean adjustLast) {
        // This estimate of the window count only sets the list's initial capacity; zero or less
        // falls back to a default list.
        int approxQty = (int) ((end - start - windowSize * timeStep.getTimeUnit().approx())
                / (timeStep.getUnitCount() * timeStep.getTimeUnit().approx()));
        List<TimeInterval> result = approxQty > 0 ? new ArrayList<>(approxQty) : new ArrayList<>();

        long windowStart = start;
        long windowEnd = TimeUtils.find(windowStart, windowSize, timeStep.getTimeUnit(), true);
        result.add(new TimeInterval(windowStart, windowEnd));
        // Exits only after appending a window whose end is past end, so the last entry always
        // overshoots.
        while (windowEnd <= end) {
            windowStart = TimeUtils.find(windowStart, timeStep.getUnitCount(), timeStep.getTimeUnit(), true);
            windowEnd = TimeUtils.find(windowEnd, timeStep.getUnitCount(), timeStep.getTimeUnit(), true);
            result.add(new TimeInterval(windowStart, windowEnd));
        }

        if (adjustLast) {
            windowEnd = end;
            windowStart = TimeUtils.find(windowEnd, windowSize, timeStep.getTimeUnit(), false);
        }
        // The loop already added the window that passes end; it is replaced, clipped with adjustLast.
        result.set(result.size() - 1, new TimeInterval(windowStart, windowEnd));
        return result;
    }
}
