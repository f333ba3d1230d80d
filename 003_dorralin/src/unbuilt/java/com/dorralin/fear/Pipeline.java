/*
 * Replays history in time order to feed rolling aggregators, then scores each row once history up
 * to its window has been pushed. execute finds each row's expected window end and collects each
 * series' history once, sorted by timestamp. It splits that span into windows and attaches rows to
 * windows by an as-of join on window ends. For each window in order, it pushes the remaining
 * history rows up to the window end through update, then fills output for the attached rows.
 */
package com.dorralin.fear;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.iterable.AsofJoin;
import com.dorralin.common.iterable.Enumerable;
import com.dorralin.common.iterable.IEnumerable;
import com.dorralin.common.time.DRTimeUnit;
import com.dorralin.common.time.TimeUtils;
import com.dorralin.common.tuple.Tuple;
import com.dorralin.fear.feature.DataStructureMetaInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Pipeline {
    /**
     * The second item minus the first gives the window width, e.g. (1, 7) gives 6; the first item
     * is also added to each row's forecast distance.
     */
    private Tuple<Integer, Integer> fdw;
    private Tuple<Integer, DRTimeUnit> timeStep;
    FeatureExecutionGraphBuilder featureExecutionBuilder;
    DataStructureMetaInfo outMetaInfo;

    public Pipeline(
            Tuple<Integer, Integer> fdw,
            Tuple<Integer, DRTimeUnit> timeStep,
            FeatureExecutionGraphBuilder builder,
            DataStructureMetaInfo outputInfo) {
        this.fdw = fdw;
        this.timeStep = timeStep;
        this.featureExecutionBuilder = builder;
        this.outMetaInfo = outputInfo;
    }

    public void execute(HistoryDataHolder dataProvider) {
        List<BaseDataStructure> rowsToScore = dataProvider.getRowsToScore();

        // Pairs each row index with its expected window end, found from the row's timestamp, its
        // forecast distance plus fdw's first item, and the time-step unit.
        List<Tuple<Integer, Long>> rowsIndexesToWindowEnd = new ArrayList<>(rowsToScore.size());
        Enumerable
            .range(0, rowsToScore.size(), 1)
            .zip(Enumerable.from(rowsToScore),
                (index, row) -> {
                    long expectedWindowEnd = TimeUtils.find(
                        row.timestamp,
                        (int) row.forecast_distance + this.fdw.getFirstItem(),
                        this.timeStep.getSecondItem(),
                        false);
                    return Tuple.create(index, expectedWindowEnd);
                })
            .toList(rowsIndexesToWindowEnd);
        // Sorted by window end so that each window's list of rows keeps time order.
        rowsIndexesToWindowEnd.sort(Comparator.comparingLong(Tuple::getSecondItem));

        // add "history"
        List<BaseDataStructure> allSeriesHistory = new ArrayList<>();
        Set<String> seriesIds = new HashSet<>();
        for (BaseDataStructure r : rowsToScore) {
            // Only the first row of a series adds its history, so a series' history goes in once
            // no matter how many rows it has.
            if (seriesIds.contains(r.seriesId)) {
                continue;
            }
            allSeriesHistory.addAll(r.history);
            seriesIds.add(r.seriesId);
        }

        List<Integer> allHistoryIndexes = new ArrayList<>(allSeriesHistory.size());
        Enumerable.range(0, allSeriesHistory.size(), 1).toList(allHistoryIndexes);
        // Sorting indexes leaves allSeriesHistory in its original order, and List.sort is stable,
        // so equal timestamps keep insertion order.
        allHistoryIndexes.sort(Comparator.comparingLong(a -> allSeriesHistory.get(a).timestamp));

        // At least one history row is needed, because with none get(0) throws
        // IndexOutOfBoundsException.
        long historyLeftBound = allSeriesHistory.get(allHistoryIndexes.get(0)).timestamp;
        long historyRightBound = allSeriesHistory.get(allHistoryIndexes.get(allHistoryIndexes.size() - 1)).timestamp;

        List<TimeInterval> windowsBounds = WindowUtil.getWindowsBounds(
            historyLeftBound,
            historyRightBound,
            this.fdw.getSecondItem() - this.fdw.getFirstItem(),
            this.timeStep,
            false);

        IEnumerable<Integer> windowIndexes = Enumerable.range(0, windowsBounds.size(), 1);

        // find attachment rows to windows
        Map<Integer, List<Integer>> windowToRowIndexes = new HashMap<>();
        // Each row is matched forward to a window whose end lies within the unit's approximate
        // tolerance. A row with no match gets null, is dropped here, and is never scored.
        Enumerable
            .from(rowsIndexesToWindowEnd)
            .joinAsof(
                windowIndexes,
                Tuple::getSecondItem,
                windowIndex -> windowsBounds.get(windowIndex).getEnd(),
                Comparator.naturalOrder(),
                AsofJoin.JoinDirection.FORWARD,
                (l, r) -> (double) Math.abs(l - r),
                this.timeStep.getSecondItem().approx(),
                (l, r) -> Tuple.create(l.getFirstItem(), r))
            .filter(tup -> tup.getSecondItem() != null)
            .forEach(tup -> {
                int index = tup.getSecondItem();
                if (!windowToRowIndexes.containsKey(index)) {
                    windowToRowIndexes.put(index, new ArrayList<>());
                }
                windowToRowIndexes.get(index).add(tup.getFirstItem());
            });

        // main cycle
        int rightBoundaryIndex = 0;
        // Working on a copy starts this run with empty aggregators and leaves the stored builder's
        // aggregators unpushed.
        FeatureExecutionGraphBuilder builder = this.featureExecutionBuilder.copy();
        for (int windowIndex = 0; windowIndex < windowsBounds.size(); ++windowIndex) {
            TimeInterval bounds = windowsBounds.get(windowIndex);

            // The index never resets, so each history row is pushed at most once. Example: with
            // window ends 10 and 20 and history at 5, 12, 20 and 25, window 0 pushes 5, window 1
            // pushes 12 and 20, and 25 is never pushed.
            for (; rightBoundaryIndex < allHistoryIndexes.size()
                && allSeriesHistory.get(allHistoryIndexes.get(rightBoundaryIndex)).timestamp <= bounds.getEnd();
                ++rightBoundaryIndex) {
                builder
                    .from(dataProvider.getOriginRow(allSeriesHistory.get(allHistoryIndexes.get(rightBoundaryIndex))))
                    .update();
            }

            List<Integer> rowsToScoreIndexes = windowToRowIndexes.get(windowIndex);
            if (rowsToScoreIndexes == null) {
                continue;
            }

            for (Integer r : rowsToScoreIndexes) {
                BaseDataStructure rowToScore = rowsToScore.get(r);
                // Uses the same index r in both lists, since HistoryDataHolder.add fills them in
                // pairs.
                BaseDataStructure original = dataProvider.getOriginRows().get(r);
                FeatureExecutionGraph graph = builder.from(original);
                outMetaInfo.fill(graph, rowToScore);
            }
        }
    }
}
