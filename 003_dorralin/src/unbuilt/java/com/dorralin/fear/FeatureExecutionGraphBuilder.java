/*
 * Collects feature definitions in maps and builds a FeatureExecutionGraph over them for each row.
 * Each addFeature overload puts a name into tree and its computation into one of three maps:
 * derived features with parents, row-only leaves, or history leaves tied to an AggregatorInfo.
 * from passes the builder's own maps, aggregators included, to each graph, so all graphs from one
 * builder share aggregator state. copy returns a builder with fresh aggregators over the same
 * definitions.
 */
package com.dorralin.fear;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.rolling.AggregatorInfo;
import com.dorralin.fear.rolling.HistoryAggregator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public class FeatureExecutionGraphBuilder {
    private final Map<String, String[]> tree;
    private final Map<String, Function<Feature[], Feature>> executions;
    private final Map<String, Function<BaseDataStructure, Feature>> origins;
    private final Map<String, BiFunction<BaseDataStructure, HistoryAggregator, Feature>> historicalFeatures;
    private final Map<String, AggregatorInfo> featureToAggregator;
    private final Map<AggregatorInfo, HistoryAggregator> historyAggregators;

    public FeatureExecutionGraphBuilder() {
        this.tree = new HashMap<>();
        this.executions = new HashMap<>();
        this.origins = new HashMap<>();
        this.historicalFeatures = new HashMap<>();
        this.featureToAggregator = new HashMap<>();
        // Insertion order is kept, so update pushes aggregators in the order their first feature
        // was added.
        this.historyAggregators = new LinkedHashMap<>();
    }

    private FeatureExecutionGraphBuilder(
        Map<String, String[]> tree,
        Map<String, Function<Feature[], Feature>> executions,
        Map<String, Function<BaseDataStructure, Feature>> origins,
        Map<String, BiFunction<BaseDataStructure, HistoryAggregator, Feature>> historicalFeatures,
        Map<String, AggregatorInfo> featureToAggregator,
        Map<AggregatorInfo, HistoryAggregator> historyAggregators) {
        this.tree = tree;
        this.executions = executions;
        this.origins = origins;
        this.historicalFeatures = historicalFeatures;
        this.featureToAggregator = featureToAggregator;
        this.historyAggregators = historyAggregators;
    }

    public FeatureExecutionGraphBuilder addFeature(
        String name,
        String[] parentFeatures,
        Function<Feature[], Feature> execution) {
        // The order of parentFeatures fixes the order of the Feature[] that the execution
        // receives.
        this.tree.put(name, parentFeatures);
        this.executions.put(name, execution);
        return this;
    }

    public FeatureExecutionGraphBuilder addFeature(
        String name,
        Function<BaseDataStructure, Feature> execution) {
        // The empty parent array is what makes evaluate treat this feature as a leaf.
        this.tree.put(name, new String[0]);
        this.origins.put(name, execution);
        return this;
    }

    public FeatureExecutionGraphBuilder addFeature(
        String name,
        AggregatorInfo info,
        BiFunction<BaseDataStructure, HistoryAggregator, Feature> execution) {
        this.tree.put(name, new String[0]);
        this.historicalFeatures.put(name, execution);
        this.featureToAggregator.put(name, info);
        // There is one aggregator per distinct info, going by AggregatorInfo's equals and
        // hashCode. It is created on first use, and later features with an equal info reuse it.
        if (!this.historyAggregators.containsKey(info)) {
            this.historyAggregators.put(info, info.initialize());
        }

        return this;
    }

    /**
     * Only the aggregators are new. tree and the computation maps are the same objects, so
     * features added through the copy also show up in this builder.
     */
    public FeatureExecutionGraphBuilder copy() {
        Map<AggregatorInfo, HistoryAggregator> cleanAggregators = new LinkedHashMap<>();
        for (Map.Entry<AggregatorInfo, HistoryAggregator> entry : this.historyAggregators.entrySet()) {
            cleanAggregators.put(entry.getKey(), entry.getKey().initialize());
        }
        return new FeatureExecutionGraphBuilder(
            this.tree,
            this.executions,
            this.origins,
            this.historicalFeatures,
            this.featureToAggregator,
            cleanAggregators);
    }

    public FeatureExecutionGraph from(BaseDataStructure origin) {
        // Nothing is copied: the graph reads and pushes this builder's current aggregators, and
        // only its feature cache is its own.
        return new FeatureExecutionGraph(
            this.tree,
            this.executions,
            this.origins,
            this.historicalFeatures,
            this.featureToAggregator,
            this.historyAggregators,
            origin);
    }
}
