package com.dorralin.fear;

import com.dorralin.common.time.DRTimeUnit;
import com.dorralin.common.tuple.Tuple;

import java.util.ArrayList;
import java.util.List;

public class WindowUtil {

    /**
     * Builds windows of windowSize units stepped by the first item of timeStep in its unit. The
     * first window is always added even when it already passes end. With adjustLast the final
     * window is clipped to end and re-anchored windowSize units back from it.
     */
    public static List<TimeInterval> getWindowsBounds(long start, long end,
            int windowSize,
            Tuple<Integer, DRTimeUnit> timeStep, boolean adjustLast) {

        int approxQty = (int) ((end - start - windowSize * timeStep.getSecondItem().approx())
                / (timeStep.getFirstItem() * timeStep.getSecondItem().approx()));

        // approxQty is only a capacity hint and goes negative when the range is shorter than one window
        List<TimeInterval> result = new ArrayList(Math.max(approxQty, 0));

        long windowStart = start;
        long windowEnd = com.dorralin.common.time.TimeUtils.find(windowStart, windowSize, timeStep.getSecondItem(), true);

        result.add(new TimeInterval(windowStart, windowEnd));

        // The loop adds a window after each step, so the window that first crosses end is added
        // here, before the check below.
        while (windowEnd <= end) {
            windowStart = com.dorralin.common.time.TimeUtils.find(windowStart, timeStep.getFirstItem(),
                    timeStep.getSecondItem(), true);
            windowEnd = com.dorralin.common.time.TimeUtils.find(windowEnd, timeStep.getFirstItem(),
                    timeStep.getSecondItem(), true);

            result.add(new TimeInterval(windowStart, windowEnd));
        }

        // Always true after the loop, and the last window added is the one past end: with
        // adjustLast it is replaced by its clipped copy, without it it stays as it is.
        if (windowEnd > end) {
            if (adjustLast) {
                windowEnd = end;
                windowStart = com.dorralin.common.time.TimeUtils.find(windowEnd, windowSize, timeStep.getSecondItem(), false);
            }
            result.set(result.size() - 1, new TimeInterval(windowStart, windowEnd));
        }

        return result;
    }
}
