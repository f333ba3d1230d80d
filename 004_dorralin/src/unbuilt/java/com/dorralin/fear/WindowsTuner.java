/*
 * Matches the rows to score against time windows laid over the history and links each window to
 * history rows. The constructor keeps the rows of every series, or of one series, and works out
 * each row's expected window end. It sorts those rows by that end and sorts the pooled history of
 * each distinct series by timestamp. It then builds the window bounds and the two relations. Both
 * relation builders walk their sorted lists in a single forward pass, so the sorting must come
 * first. A row joins a window only when its expected end lies within one time-unit approximation
 * of that window's end.
 */
package com.dorralin.fear;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.iterable.Enumerable;
import com.dorralin.common.iterable.IEnumerable;
import com.dorralin.common.time.TimeUtils;
import com.dorralin.common.tuple.Tuple;
import com.dorralin.fear.tuples.Tuples.RowIndexToWindowEnd;
import com.dorralin.fear.tuples.Tuples.TimeStep;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WindowsTuner {
    public static final String CROSS_SERIES = "CROSS_SERIES";
    private final List<BaseDataStructure> history = new ArrayList<>();
    /**
     * Each entry pairs an index into dataProvider.getRowsToScore() with that row's expected window
     * end, and the list is kept in ascending order of end.
     */
    private final List<RowIndexToWindowEnd> rowToScoreIndicesToWindowEnd = new ArrayList<>();
    private final Map<Integer, List<Integer>> windowToRowToScoreIndexes;
    private final List<List<BaseDataStructure>> windowIndexToOriginRows;
    private final List<TimeInterval> windowsBounds;


    /**
     * Passing a null seriesId keeps rows from every series.
     */
    public WindowsTuner(HistoryDataHolder dataProvider, Tuple<Integer, Integer> fdw, TimeStep timeStep, TimeInterval historyBoundaries) {
        this(dataProvider, fdw, timeStep, historyBoundaries, null);
    }

    public WindowsTuner(HistoryDataHolder dataProvider, Tuple<Integer, Integer> fdw, TimeStep timeStep, TimeInterval historyBoundaries, String seriesId) {
        Set<String> seriesIds = new HashSet<>();
        for (int i = 0; i < dataProvider.getRowsToScore().size(); i++) {
            BaseDataStructure row = dataProvider.getRowsToScore().get(i);
            // The comparison calls equals on seriesId, so a row whose seriesId is null is kept
            // only when no series filter is given.
            if (null == seriesId || seriesId.equals(row.seriesId)) {
                rowToScoreIndicesToWindowEnd.add(new RowIndexToWindowEnd(i, getExpectedWindowEnd(row, fdw, timeStep)));
                // Rows of one series share its history, so it is added once for each row's series.
                if (!seriesIds.contains(row.seriesId)) {
                    history.addAll(row.history);
                    seriesIds.add(row.seriesId);
                }
            }
        }
        // buildRelationWindowToRowToScoreIndexes only moves its window iterator forward, so rows
        // must be visited in ascending order of window end.
        rowToScoreIndicesToWindowEnd.sort(Comparator.comparingLong(RowIndexToWindowEnd::getWindowEnd));
        // buildRelationWindowIndexToOriginRowsForCrossSeries reads history with a single advancing
        // index, which depends on this ascending timestamp order.
        history.sort(Comparator.comparingLong(a -> a.timestamp));

        // setting up a list of window bounds
        windowsBounds = WindowUtil.getWindowsBounds(
                historyBoundaries.getStart(),
                historyBoundaries.getEnd(),
                fdw.getSecondItem() - fdw.getFirstItem(),
                timeStep,
                false);
        // setting up the map [windowIndex, rowToScoreIndices]
        windowToRowToScoreIndexes = buildRelationWindowToRowToScoreIndexes(timeStep, Enumerable.range(0, windowsBounds.size(), 1));
        // setting up the relation [windowIndex, originRows]
        windowIndexToOriginRows = buildRelationWindowIndexToOriginRowsForCrossSeries(windowsBounds, dataProvider);
    }

    public List<RowIndexToWindowEnd> getRowToScoreIndicesToWindowEnd() {
        return rowToScoreIndicesToWindowEnd;
    }

    public List<BaseDataStructure> getHistory() {
        return history;
    }

    public Map<Integer, List<Integer>> getWindowToRowToScoreIndexes() {
        return windowToRowToScoreIndexes;
    }

    public List<List<BaseDataStructure>> getWindowIndexToOriginRows() {
        return windowIndexToOriginRows;
    }

    /**
     * The row's forecast_distance is truncated to int and added to the first item of fdw. The sum
     * is passed to TimeUtils.find together with the row timestamp and the step's time unit.
     */
    private long getExpectedWindowEnd(BaseDataStructure row, Tuple<Integer, Integer> fdw, TimeStep timeStep) {
        return TimeUtils.find(row.timestamp, (int) row.forecast_distance + fdw.getFirstItem(), timeStep.getTimeUnit(), true);
    }

    /**
     * Merges the sorted rows with the window indices as a pair (prev, current) that only moves
     * forward. For each row the pair is advanced until the row's end lies in [end(prev),
     * end(current)), and the nearer of the two windows within tolerance is chosen. Example: with
     * window ends 100, 200 and 300 and a unit approximation of 10, a row ending at 205 advances
     * the pair to (1, 2). It is 5 from window 1 and 95 from window 2, so it goes to window 1. A
     * row ending at 250 is more than 10 from both and is dropped.
     */
    private Map<Integer, List<Integer>> buildRelationWindowToRowToScoreIndexes(TimeStep timeStep, IEnumerable<Integer> windowIndexes) {
        Map<Integer, List<Integer>> windowToRowToScoreIndices = new HashMap<>();
        Iterator<Integer> windowIndicesIterator = windowIndexes.iterator();
        Iterator<RowIndexToWindowEnd> rowIndexToWindowEndIterator = rowToScoreIndicesToWindowEnd.iterator();
        int prevWindowIndex = -1;
        int currentWindowIndex = -1;

        while (rowIndexToWindowEndIterator.hasNext()) {
            RowIndexToWindowEnd rowIndexToWindowEnd = rowIndexToWindowEndIterator.next();
            long leftWindowBound = rowIndexToWindowEnd.getWindowEnd();
            while (windowIndicesIterator.hasNext() && !belongsToInterval(leftWindowBound, prevWindowIndex, currentWindowIndex)) {
                prevWindowIndex = currentWindowIndex;
                currentWindowIndex = windowIndicesIterator.next();
            }
            // On the last row, if its end is past the final window's end, the last window becomes
            // prev and current becomes absent. The interval then becomes [end(prev), infinity), so
            // the last window can still be matched.
            if (!rowIndexToWindowEndIterator.hasNext() && !belongsToInterval(leftWindowBound, prevWindowIndex, currentWindowIndex)) {
                prevWindowIndex = currentWindowIndex;
                currentWindowIndex = -1;
            }
            int nearestWindowIndex = getInNearestDirection(leftWindowBound, prevWindowIndex, currentWindowIndex, timeStep);
            // With no windows, both indices stay at -1 and every row is skipped, giving an empty
            // map.
            if (-1 != nearestWindowIndex) {
                if (!windowToRowToScoreIndices.containsKey(nearestWindowIndex)) {
                    windowToRowToScoreIndices.put(nearestWindowIndex, new ArrayList<>());
                }
                windowToRowToScoreIndices.get(nearestWindowIndex).add(rowIndexToWindowEnd.getRowIndex());
            }
        }
        return windowToRowToScoreIndices;
    }

    /**
     * Visits windows in order and gives each one the history rows whose timestamp is at most its
     * end and that no earlier window has already taken. Only the window end is checked, so rows
     * before the first window's start land in window 0. Rows after the last end are left out. The
     * list is padded with empty lists up to the highest window that got any row, so it can be
     * shorter than windowsBounds.
     */
    private List<List<BaseDataStructure>> buildRelationWindowIndexToOriginRowsForCrossSeries(List<TimeInterval> windowsBounds, HistoryDataHolder dataProvider) {
        List<List<BaseDataStructure>> windowIndexToOriginRows = new ArrayList<>();
        int historyIndex = 0;
        for (int windowIndex = 0; windowIndex < windowsBounds.size(); windowIndex++) {
            TimeInterval bounds = windowsBounds.get(windowIndex);
            while (historyIndex < history.size() && history.get(historyIndex).timestamp <= bounds.getEnd()) {
                while (windowIndexToOriginRows.size() <= windowIndex) {
                    windowIndexToOriginRows.add(new ArrayList<>());
                }
                windowIndexToOriginRows.get(windowIndex).add(dataProvider.getOriginRow(history.get(historyIndex)));
                historyIndex++;
            }
        }
        return windowIndexToOriginRows;
    }

    /**
     * Returns -1 when neither neighbour is within tolerance, and the only valid one when just one
     * is. When both are valid it returns the one with the nearer end, and a tie goes to the lower
     * index.
     */
    private int getInNearestDirection(long leftWindowBound, int lowerIndex, int upperIndex, TimeStep timeStep) {
        boolean isLowerValid = isWithinTolerance(leftWindowBound, lowerIndex, timeStep);
        boolean isUpperValid = isWithinTolerance(leftWindowBound, upperIndex, timeStep);
        if (!isLowerValid && !isUpperValid) {
            return -1;
        } else if (!isLowerValid) {
            return upperIndex;
        } else if (!isUpperValid) {
            return lowerIndex;
        }
        double lowerDistance = Math.abs(leftWindowBound - windowsBounds.get(lowerIndex).getEnd());
        double upperDistance = Math.abs(leftWindowBound - windowsBounds.get(upperIndex).getEnd());
        if (lowerDistance <= upperDistance) {
            return lowerIndex;
        }
        return upperIndex;
    }

    /**
     * Tests the half-open range [end(prev), end(current)). An absent index (-1) leaves that side
     * unbounded. If both are absent it returns false, which makes the caller's loop advance on its
     * first row.
     */
    private boolean belongsToInterval(long leftWindowBound, int prevWindowIndex, int currentWindowIndex) {
        boolean isPrevIndexAbsent = prevWindowIndex == -1;
        boolean isCurrentIndexAbsent = currentWindowIndex == -1;
        if (isPrevIndexAbsent && isCurrentIndexAbsent) {
            return false;
        } else if (isPrevIndexAbsent) {
            return leftWindowBound < windowsBounds.get(currentWindowIndex).getEnd();
        } else if (isCurrentIndexAbsent) {
            return leftWindowBound >= windowsBounds.get(prevWindowIndex).getEnd();
        } else {
            return leftWindowBound >= windowsBounds.get(prevWindowIndex).getEnd()
                    && leftWindowBound < windowsBounds.get(currentWindowIndex).getEnd();
        }
    }

    /**
     * The tolerance is one time unit's approx() length, and index -1 means no window.
     */
    private boolean isWithinTolerance(long leftWindowBound, int index, TimeStep timeStep) {
        if (index == -1) {
            return false;
        }
        return Math.abs(leftWindowBound - windowsBounds.get(index).getEnd()) <= timeStep.getTimeUnit().approx();
    }

}
