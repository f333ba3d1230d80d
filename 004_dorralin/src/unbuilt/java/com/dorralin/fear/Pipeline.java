/*
 * Fills feature values into rows to score by running a feature execution graph over history
 * windows. execute builds one WindowsTuner per series id, or a single "CROSS_SERIES" tuner, and
 * then runs compute. By default compute runs on the calling thread over a copy of the whole graph.
 * With the fear.parallel property set, the output feature fillings are split into one group per
 * processor, and each group runs on its own thread against a graph limited to those features. For
 * each tuner, window by window, the graph is updated with that window's origin rows, and the
 * features it returns are written into the window's rows to score.
 */
package com.dorralin.fear;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.iterable.Enumerable;
import com.dorralin.common.tuple.Tuple;
import com.dorralin.fear.feature.DataStructureMetaInfo;
import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.tuples.Tuples;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * Feature Engineering Pipeline that is responsible for building features from both historical and future data
 *
 */
public class Pipeline implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Passed unchanged to every WindowsTuner, together with timeStep and the history boundaries.
     */
    private Tuple<Integer, Integer> fdw;
    private Tuples.TimeStep timeStep;
    private FeatureExecutionGraph featureExecutionGraph;
    private DataStructureMetaInfo outMetaInfo;
    /**
     * When true, no per-series tuners are built and only the single tuner over all rows is used.
     */
    private final boolean hasCrossSeriesFeatures;

    public Pipeline(Tuple<Integer, Integer> fdw, Tuples.TimeStep timeStep,
                    FeatureExecutionGraph featureExecutionGraph,
                    DataStructureMetaInfo outMetaInfo, boolean hasCrossSeriesFeatures) {

        this.fdw = fdw;
        this.timeStep = timeStep;
        this.featureExecutionGraph = featureExecutionGraph;
        this.outMetaInfo = outMetaInfo;
        this.hasCrossSeriesFeatures = hasCrossSeriesFeatures;
    }

    public FeatureExecutionGraph getFeatureExecutionGraph() {
        return featureExecutionGraph;
    }

    public DataStructureMetaInfo getOutMetaInfo() {
        return outMetaInfo;
    }

    public void execute(HistoryDataHolder dataProvider) {

        Map<String, WindowsTuner> windowsTuners = new HashMap<>();

        for (String seriesId : dataProvider.getSeriesIds()) {
            // A null series id gets no per-series tuner, and cross-series features use only the
            // tuner over all rows.
            if (null == seriesId || hasCrossSeriesFeatures) continue;
            windowsTuners.put(seriesId, new WindowsTuner(dataProvider, fdw, timeStep, dataProvider.getHistoryBoundaries(), seriesId));
        }

        // A single tuner under "CROSS_SERIES" covers all rows when no series id is present or
        // cross-series features need data from every series.
        if (windowsTuners.isEmpty() || hasCrossSeriesFeatures) {
            // when there are no series ids or we have cross-series features use special case of 1 series
            windowsTuners.put("CROSS_SERIES", new WindowsTuner(dataProvider, fdw, timeStep, dataProvider.getHistoryBoundaries()));
        }

        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or other
        // value runs sequentially.
        boolean computeInParallel = Boolean.parseBoolean(System.getProperty("fear.parallel", "false"));

        if (!computeInParallel) {
            // The graph is copied so the featureExecutionGraph field is not the one being updated.
            compute(featureExecutionGraph.copy(), outMetaInfo.getFeatureFillings(), windowsTuners, dataProvider);
        } else {
            // split returns one map per available processor, so with fewer features than cores
            // some threads get an empty filling map and write nothing.
            List<Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner>> tasks = split();
            Thread[] threads = new Thread[tasks.size()];
            AtomicReference<Throwable> failure = new AtomicReference<>();
            int index = 0;
            for (Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner> t : tasks) {
                Set<String> features = new HashSet<>(t.keySet());
                // The timestamp and series id columns are kept in every limited graph besides the
                // group's own features.
                features.add(outMetaInfo.timestampName);
                if (outMetaInfo.seriesIdName != null) {
                    features.add(outMetaInfo.seriesIdName);
                }

                FeatureExecutionGraph g = featureExecutionGraph.limitTo(features);
                threads[index] = new Thread(() -> compute(g, t, windowsTuners, dataProvider));
                // compareAndSet keeps only the first thread failure; any later ones are dropped.
                threads[index].setUncaughtExceptionHandler((thread, e) -> failure.compareAndSet(null, e));
                threads[index].start();
                index++;
            }

            // Every thread is joined before returning, so all features are filled on return; an
            // interrupt while waiting, or a failure in a thread, becomes a RuntimeException.
            for (Thread t : threads) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            if (failure.get() != null) {
                throw new RuntimeException(failure.get());
            }
        }
    }

    private List<Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner>> split() {
        int cores = Runtime.getRuntime().availableProcessors();

        Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner> featureFillings = outMetaInfo.getFeatureFillings();
        // take(cores) bounds the list to cores groups, each a map from the supplier.
        List<Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner>> groups = Enumerable.from((Supplier<Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner>>) () -> new HashMap<>()).take(cores).toList();

        // historical and non-historical features are spread over the groups separately
        int hindex = 0;
        int uindex = 0;
        // Example with 4 cores: historical features h0..h4 go to groups 0, 1, 2, 3, 0, while
        // non-historical u0 and u1 go to groups 0 and 1, because each kind has its own counter.
        // HashMap key order is unspecified, so which feature lands where can vary.
        for (String f : featureFillings.keySet()) {
            if (featureExecutionGraph.isHistorical(f)) {
                groups.get(hindex % cores).put(f, featureFillings.get(f));
                hindex++;
            } else {
                groups.get(uindex % cores).put(f, featureFillings.get(f));
                uindex++;
            }
        }

        return groups;
    }

    private void compute(FeatureExecutionGraph graph,
                         Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner> featureFilling,
                         Map<String, WindowsTuner> windowsTuners, HistoryDataHolder dataProvider) {
        // for each series we compute features by itself and update dataStructures
        for (Map.Entry<String, WindowsTuner> entry : windowsTuners.entrySet()) {
            String seriesId = entry.getKey();
            WindowsTuner windowsTuner = entry.getValue();
            // Each tuner gets its own graph.copy(), so updates made while walking one series'
            // windows are not applied to the graph used for the next series.
            execute(graph.copy(), featureFilling, windowsTuner, dataProvider);
        }
    }


    /**
     * Executes DAG for this windows
     */
    private void execute(FeatureExecutionGraph graph,
                         Map<String, DataStructureMetaInfo.FeatureToBaseDataStructureTuner> featureFilling,
                         WindowsTuner windowsTuner, HistoryDataHolder dataProvider) {

        // Windows are visited in index order, so the graph receives earlier windows' origin rows
        // before later windows are scored.
        for (int windowIndex = 0; windowIndex < windowsTuner.getWindowIndexToOriginRows().size(); windowIndex++) {
            // A null origin-row entry skips the window completely, including the graph update.
            if (null == windowsTuner.getWindowIndexToOriginRows().get(windowIndex)) {
                continue;
            }

            // The update happens before the empty check below, so windows with no rows to score
            // still pass their origin rows to the graph.
            graph.update(windowsTuner.getWindowIndexToOriginRows().get(windowIndex));

            List<Integer> rowsToScoreIndexes = windowsTuner.getWindowToRowToScoreIndexes().get(windowIndex);

            if (rowsToScoreIndexes == null || rowsToScoreIndexes.isEmpty()) {
                continue;
            }

            for (Integer r : rowsToScoreIndexes) {
                // The same index r addresses both the rows-to-score list and the origin-rows list,
                // so the two lists must line up position by position.
                BaseDataStructure rowToScore = dataProvider.getRowsToScore().get(r);
                BaseDataStructure original = dataProvider.getOriginRows().get(r);

                // we need to set back values needed
                Map<String, Feature> features = graph.get(original, featureFilling.keySet());
                for (String f : featureFilling.keySet()) {
                    // The graph is queried at the original row, and each filling tuner then writes
                    // its feature into the separate row to score.
                    featureFilling.get(f).setUpBaseDataStructure(features.get(f), rowToScore);
                }
            }
        }
    }
}
